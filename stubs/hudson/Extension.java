// Stand-in for Jenkins core (not served here): marks a class Jenkins registers on start.
package hudson;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Extension {
}
