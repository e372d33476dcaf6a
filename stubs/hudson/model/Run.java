// Stand-in for Jenkins core (not served here): one run of a job.
package hudson.model;

public class Run<JobT, RunT> {
}
