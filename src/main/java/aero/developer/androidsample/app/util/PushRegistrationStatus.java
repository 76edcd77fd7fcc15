/*
 * Push registration states, each turned into its status-line text by the static toString.
 */
package aero.developer.androidsample.app.util;

public enum PushRegistrationStatus {
    NOT_REGISTERED, REGISTERED_WITH_GCM, REGISTERED, REGISTRATION_ERROR;

    /**
     * The text shown on the status line.
     */
    public static String toString(PushRegistrationStatus status) {
        switch (status) {
            case NOT_REGISTERED:
                return "Not registered";
            case REGISTERED_WITH_GCM:
                return "Registered with GCM";
            case REGISTERED:
                return "Registered";
            default:
                // REGISTRATION_ERROR ends here. A null status throws NullPointerException at the
                // switch.
                return "Registration error";
        }
    }
}
