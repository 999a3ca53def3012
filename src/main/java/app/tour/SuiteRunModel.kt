/*
 * Data types of a suite run. Each device has its own DeviceSuite of TestRun items, and
 * SuiteRunState gathers these suites with the run's items, serials and config. RunStatusCalculator
 * reads only the outcomes and lastSweepEpochMs to build the status card.
 */
package app.tour

/** What kind of test a suite item is. */
enum class TestKind { SCENARIO }

/** Where a test stands in a run. */
enum class TestOutcome { PENDING, RUNNING, PASSED, FAILED }

/** One test on one device; times are in ms on the run's clock. */
data class TestRun(
    val id: String,
    val uiLabel: String,
    val outcome: TestOutcome,
    val startedAt: Long? = null,
    val finishedAt: Long? = null,
    val duration: Long,
) {
    /** Whether the test has passed or failed. */
    val isFinished: Boolean
        get() = outcome == TestOutcome.PASSED || outcome == TestOutcome.FAILED
}

/** The tests of one device, identified by its serial [id]. */
data class DeviceSuite(val id: String, val uiLabel: String, val tests: List<TestRun>)

/** Options of a suite run. */
class RunOptions private constructor() {
    /**
     * The constructor is private, so defaults() is the only way to get a RunOptions; the class has
     * no fields.
     */
    companion object {
        fun defaults(): RunOptions = RunOptions()
    }
}

/** The items a run was started with, the items left out of it, and its options. */
data class SuiteRunConfig(
    val items: List<Pair<TestKind, String>>,
    val excluded: List<Pair<TestKind, String>>,
    val options: RunOptions,
)

/**
 * A suite run: its items, notes per serial, the device serials, its config, one suite per device,
 * and, once every test has finished, [lastSweepEpochMs].
 */
data class SuiteRunState(
    val items: List<Pair<TestKind, String>>,
    val serialNotes: Map<String, String>,
    val serials: Set<String>,
    val config: SuiteRunConfig,
    val suites: List<DeviceSuite>,
    val serialsTotalMs: Long,
    val lastSweepEpochMs: Long?,
)
