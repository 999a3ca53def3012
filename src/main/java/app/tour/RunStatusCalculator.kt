/*
 * Folds a SuiteRunState into the counts the suite-run card draws: one DeviceStatus per suite, then
 * totals over the tests of all devices. It reads only the test outcomes and lastSweepEpochMs, so
 * calling it again on the same state gives an equal result.
 */
package app.tour

/** What the suite-run card shows for one device. */
data class DeviceStatus(
    val label: String,
    val finished: Int,
    val total: Int,
    val running: String?,
    val failures: List<String>,
)

/** What the suite-run card shows: per device, then the run as a whole. */
data class RunStatus(
    val devices: List<DeviceStatus>,
    val finished: Int,
    val total: Int,
    val passed: Int,
    val failed: Int,
    val isOver: Boolean,
)

object RunStatusCalculator {
    /**
     * The status of [state], or null when it has no device suite. The outcomes already say what
     * has run, so [nowMs] is not read.
     */
    @Suppress("UNUSED_PARAMETER")
    fun calculate(state: SuiteRunState, nowMs: Long): RunStatus? {
        // A state with no suites gives null rather than a 0/0 status.
        if (state.suites.isEmpty()) return null
        // The totals span every device; for example, suites of 3 and 2 tests give a total of 5,
        // and a PENDING or RUNNING test counts in total but not in finished.
        val tests = state.suites.flatMap { it.tests }
        // isOver depends only on lastSweepEpochMs being set, not on finished reaching total; a
        // device's running label is its first RUNNING test.
        return RunStatus(
            devices = state.suites.map { suite ->
                DeviceStatus(
                    label = suite.uiLabel,
                    finished = suite.tests.count { it.isFinished },
                    total = suite.tests.size,
                    running = suite.tests.firstOrNull { it.outcome == TestOutcome.RUNNING }?.uiLabel,
                    failures = suite.tests.filter { it.outcome == TestOutcome.FAILED }.map { it.uiLabel },
                )
            },
            finished = tests.count { it.isFinished },
            total = tests.size,
            passed = tests.count { it.outcome == TestOutcome.PASSED },
            failed = tests.count { it.outcome == TestOutcome.FAILED },
            isOver = state.lastSweepEpochMs != null,
        )
    }
}
