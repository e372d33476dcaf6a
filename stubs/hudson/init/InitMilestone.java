// Stand-in for Jenkins core (not served here): the start milestone that initializers wait for.
package hudson.init;

public enum InitMilestone {
    EXTENSIONS_AUGMENTED
}
