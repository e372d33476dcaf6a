// Stand-in for Jenkins core (not served here): a kind of job that build steps apply to.
package hudson.model;

public abstract class AbstractProject {
}
