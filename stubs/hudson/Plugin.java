// Stand-in for Jenkins core (not served here): the base class of a plug-in's entry point.
package hudson;

public abstract class Plugin {
}
