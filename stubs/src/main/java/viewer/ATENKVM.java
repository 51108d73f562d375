package viewer;

/**
 * Stand-in for ATENKVM.jar, the KVM viewer ATENKVMPlugIn (kvmwa) starts with the BMC's address,
 * user and password: checks that the BMC answers at that address (see Viewer).
 */
public class ATENKVM {

	public static void main(String[] args) {
		Viewer.run("ATENKVM", args, args[0]);
	}
}
