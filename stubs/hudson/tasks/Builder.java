// Stand-in for Jenkins core (not served here): the base of build steps.
package hudson.tasks;

public abstract class Builder {
}
