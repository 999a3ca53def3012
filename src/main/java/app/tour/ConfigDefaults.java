package app.tour;

import kotlin.Unit;

final class ConfigDefaults {
    public static final ConfigDefaults INSTANCE = new ConfigDefaults();
    /**
     * Both bounds are "99.0.0", so this range covers exactly one version.
     */
    private static final VersionRange minVersion = new VersionRange("99.0.0", "99.0.0", null);
    /** One of the app's own destinations (Settings > Updates), followed through Navigator. */
    private static final String updateLink = "settings:updates";
    private static final DismissPolicy fallbackPolicy = new DismissPolicy(null, true, ConfigDefaults::noOp);

    private ConfigDefaults() {
    }

    public final VersionRange getMinVersion() {
        return minVersion;
    }

    public final String getUpdateLink() {
        return updateLink;
    }

    public final DismissPolicy getFallbackPolicy() {
        return fallbackPolicy;
    }

    // Callback for the fallback policy; does nothing
    private static final Unit noOp() {
        return Unit.INSTANCE;
    }
}
