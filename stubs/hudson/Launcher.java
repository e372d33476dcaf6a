// Stand-in for Jenkins core (not served here): starts processes for a build; the plug-in starts none.
package hudson;

public class Launcher {
}
