package viewer;

/**
 * Stand-in for JViewerSMC.jar, the KVM viewer SMCJViewerPlugIn (kvmw) starts with the BMC's address,
 * user and password: checks that the BMC answers at that address (see Viewer).
 */
public class JViewerSMC {

	public static void main(String[] args) {
		Viewer.run("JViewerSMC", args, args[0]);
	}
}
