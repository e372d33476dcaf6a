// Stand-in for Jenkins core (not served here): describes a build step to the job's form.
package hudson.tasks;

import hudson.model.AbstractProject;

public abstract class BuildStepDescriptor<T> {

    public abstract boolean isApplicable(Class<? extends AbstractProject> jobType);

    public abstract String getDisplayName();
}
