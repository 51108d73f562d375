package viewer;

/**
 * Stand-in for PepperconKVM.jar, the KVM viewer PepperconKVMPlugIn (kvm) starts with the BMC's address,
 * user and password: checks that the BMC answers at that address (see Viewer).
 */
public class PepperconKVM {

	public static void main(String[] args) {
		Viewer.run("PepperconKVM", args, args[0]);
	}
}
