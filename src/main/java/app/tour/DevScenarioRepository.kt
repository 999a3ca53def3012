/*
 * Builds a simulated multi-device suite run from a single elapsed time, for the suite-run screens.
 * resolveStatus maps a screen to an elapsed time and overlay mode, then builds the state and hands
 * it to RunStatusCalculator. buildState builds one suite per device through buildSuite and derives
 * the sweep end time. No state is kept between calls, so the same elapsed time always yields the
 * same run.
 */
package app.tour

internal object DevScenarioRepository {
    /**
     * Scenario name and its base duration in seconds; list order is the run order on each device,
     * and the base total is 178 s.
     */
    private val scenarioDurations = listOf(
        "Login with password" to 18,
        "Bill payment" to 46,
        "Mobile top-up" to 34,
        "Send money" to 24,
        "Standing order" to 34,
        "Chat history" to 22,
    )

    /**
     * Device name, serial and a speed factor that multiplies every scenario duration on that
     * device.
     */
    private val devices = listOf(
        Triple("Google Pixel 4 XL", "9A301FFBA000WV", 1.0),
        Triple("Pixel 7 API 34", "emulator-5554", 1.1),
        Triple("Pixel 7 API 34", "emulator-5556", 1.1),
        Triple("Pixel 6a API 30", "emulator-5558", 1.25),
    )

    /**
     * Returns null for any screen other than the three suite-run ones, or when the calculator
     * yields no status.
     */
    fun resolveStatus(screen: SimulatedScreens.Screen?): Pair<RunStatus, RunStatusOverlay.Mode>? {
        val (elapsedSeconds, mode) = when (screen) {
            SimulatedScreens.Screen.SUITE_RUN      -> Pair(70,  RunStatusOverlay.Mode.FULL)
            SimulatedScreens.Screen.SUITE_RUN_PILL -> Pair(70,  RunStatusOverlay.Mode.PILL)
            // 300 s exceeds the slowest device's total (178 s × 1.25 = 222.5 s), so every test is
            // finished on this screen.
            SimulatedScreens.Screen.SUITE_RUN_DONE -> Pair(300, RunStatusOverlay.Mode.FULL)
            else -> return null
        }
        val state   = buildState(elapsedSeconds)
        // Milliseconds from run start, on the same scale as the test start and finish times.
        val clock   = elapsedSeconds * 1000L
        val status  = RunStatusCalculator.calculate(state, clock) ?: return null
        return Pair(status, mode)
    }

    fun buildState(elapsedSeconds: Int): SuiteRunState {
        val clock = elapsedSeconds * 1000L

        val deviceScenarios = devices.map { (name, serial, speed) ->
            buildSuite(name, serial, speed, clock)
        }

        val allFinished = deviceScenarios.all { suite ->
            suite.tests.all { test -> test.isFinished }
        }

        return SuiteRunState(
            scenarioDurations.map { TestKind.SCENARIO to it.first },
            emptyMap(),
            devices.map { it.second }.toSet(),
            SuiteRunConfig(
                scenarioDurations.map { TestKind.SCENARIO to it.first },
                emptyList(),
                RunOptions.defaults(),
            ),
            deviceScenarios,
            serialsTotalMs = 0L,
            // Latest finish time over all devices, once every test has finished
            lastSweepEpochMs = if (allFinished) deviceScenarios.maxOf { s ->
                s.tests.maxOf { t -> t.finishedAt ?: 0L }
            } else null,
        )
    }

    // Tests run back to back; the clock decides which are done, running or still pending.
    private fun buildSuite(
        name: String,
        serial: String,
        speed: Double,
        clock: Long,
    ): DeviceSuite {
        var accumMs = 0L
        val tests = scenarioDurations.map { (scenarioName, durationSec) ->
            val testDuration = (durationSec * speed * 1000).toLong()
            val startMs = accumMs
            accumMs += testDuration
            // This is the only failing test in the run; all other finished tests pass.
            val isFailingScenario = serial == "emulator-5558" && scenarioName == "Standing order"
            when {
                // The end is inclusive: a test whose end equals the clock counts as finished.
                clock >= startMs + testDuration -> TestRun(
                    id = scenarioName,
                    uiLabel = scenarioName,
                    outcome = if (isFailingScenario) TestOutcome.FAILED else TestOutcome.PASSED,
                    startedAt = startMs,
                    finishedAt = startMs + testDuration,
                    duration = testDuration,
                )
                // Started but not yet ended; it has no finish time, so allFinished stays false.
                clock >= startMs -> TestRun(
                    id = scenarioName,
                    uiLabel = scenarioName,
                    outcome = TestOutcome.RUNNING,
                    startedAt = startMs,
                    duration = testDuration,
                )
                else -> TestRun(
                    id = scenarioName,
                    uiLabel = scenarioName,
                    outcome = TestOutcome.PENDING,
                    duration = testDuration,
                )
            }
        }
        return DeviceSuite(id = serial, uiLabel = name, tests = tests)
    }
}
