// Stand-in for Jenkins core (not served here): fails a build with only its message in the log.
package hudson;

import java.io.IOException;

public class AbortException extends IOException {

    public AbortException(String message) {
        super(message);
    }
}
