/*
 * Gathers string constants for keys and option values in one place, so every caller uses the same
 * literal text; the graph and hint keys equal their own constant names, while the rest are
 * lower-case.
 */
package pl.pb.jogger.utils.constants;

public class SP {

    public static final String AUTO_BACKUP = "auto_backup";
    public static final String LAST_AUTO_BACKUP = "last_auto_backup";
    public static final String CLICK_TO_RATE = "click_to_rate";
    public static final String WEIGHT = "weight";
    public static final String UNITS = "units";
    public static final String UNITS_OLD = "units_old";
    /**
     * Kept with this spelling because the literal is the value itself, so correcting it would
     * change what it matches.
     */
    public static final String IMPERAL = "imperal";
    public static final String METRIC = "metric";
    /**
     * The constant name and its literal differ; any match goes by the literal
     * "app_initial_version".
     */
    public static final String FIRST_INSTALLED_VERSION = "app_initial_version";
    public static final String GRAPH_VIEWPORT_SIZE = "GRAPH_VIEWPORT_SIZE";
    public static final String HINT_MAIN = "HINT_MAIN";
    public static final String HINT_PREMIUM = "HINT_PREMIUM";
    public static final String HINT_ADD = "HINT_ADD";
    public static final String HINT_LIST = "HINT_LIST";
    public static final String HINT_ADS = "HINT_ADS";
    public static final String GRAPH_INITIAL_VALUE = "GRAPH_INITIAL_VALUE";
    public static final String ONSTART_ANIMATION = "onstart_animation";
    public static final String RUNTIMES = "runtimes";


}
