package td;

/** App-wide state: activeFlag is set to 1 once MainActivity has been destroyed. */
public class AppState {
    public static int activeFlag = 0;
}
