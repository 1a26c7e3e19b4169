package org.dordara.trip;

/**
 * Survey state event: 0 the survey notification was posted, 1 the survey is shown, 2 it was
 * answered; the label names the survey.
 */
public class StateCode {

    private final int code;
    private final String label;

    public StateCode(int code, String label) {
        this.code = code;
        this.label = label;
    }

    /**
     * The codes follow the class comment: 0 posted, 1 shown, 2 answered. Any other code matches
     * none of these predicates.
     */
    public boolean isIdle() {
        return code == 0;
    }

    public boolean isActive() {
        return code == 1;
    }

    public boolean isDone() {
        return code == 2;
    }

    public String getLabel() {
        return label;
    }
}
