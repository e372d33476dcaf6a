// Stand-in for Jenkins core (not served here): marks a method Jenkins runs on start.
package hudson.init;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Initializer {
    InitMilestone after();
}
