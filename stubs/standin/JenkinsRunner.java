/*
 * Stand-in for Jenkins' own part (Jenkins can't be had here): does what Jenkins does to run the
 * plug-in's build step once. It runs the plug-in's initializer, stores one Toast credentials, builds
 * the step from the form values, performs it on a workspace folder, and prints the build log and
 * Finished: SUCCESS or FAILURE.
 *
 *   mvn -q exec:java -Dexec.mainClass=standin.JenkinsRunner \
 *     -Dexec.args="<userId> <accessKeyId> <secretKey> <projectId> <appkey> <serviceName> <workspace> <uploadPath>"
 */
package standin;

import com.cloudbees.plugins.credentials.CredentialsNameProvider;
import com.cloudbees.plugins.credentials.CredentialsScope;
import com.cloudbees.plugins.credentials.SystemCredentialsProvider;
import com.pridalio.cloud.smartdl.builduploader.BuildUploader;
import com.pridalio.cloud.smartdl.builduploader.configuration.BuildUploaderConfigurator;
import com.pridalio.cloud.smartdl.builduploader.credentials.ToastCredentialsImpl;

import hudson.AbortException;
import hudson.FilePath;
import hudson.Launcher;
import hudson.model.Run;

import java.io.File;
import java.io.PrintStream;
import java.util.UUID;

public class JenkinsRunner {

    public static void main(String[] args) throws Exception {
        // The plug-in's upload pool threads are not daemons, so the JVM is ended here.
        System.exit(run(System.out, args) ? 0 : 1);
    }

    public static boolean run(PrintStream log, String... args) throws Exception {
        new BuildUploaderConfigurator().configure();
        ToastCredentialsImpl credentials = new ToastCredentialsImpl(CredentialsScope.GLOBAL, UUID.randomUUID().toString(),
                args[0], args[1], args[2], "build uploader");
        SystemCredentialsProvider.getInstance().getCredentials().add(credentials);
        log.println("Credentials: " + CredentialsNameProvider.name(credentials));

        BuildUploader step = new BuildUploader(credentials.getId(), args[3], args[4], args[5], args[7]);
        boolean success = false;
        try {
            step.perform(new Run<>(), new FilePath(new File(args[6])), new Launcher(), () -> log);
            success = true;
        } catch (AbortException e) {
            log.println(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace(log);
        }
        log.println("Finished: " + (success ? "SUCCESS" : "FAILURE"));
        return success;
    }
}
