// Stand-in for Jenkins core (not served here): where a build step writes the build log.
package hudson.model;

import java.io.PrintStream;

public interface TaskListener {

    PrintStream getLogger();
}
