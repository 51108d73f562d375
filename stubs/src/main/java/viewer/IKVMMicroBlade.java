package viewer;

/**
 * Stand-in for iKVMMicroBlade.jar, a MicroBlade CMM's KVM viewer, as MicrobladeKVMCommand starts
 * it: the CMM's address is the first argument, the KVM port the fifth (see Viewer).
 */
public class IKVMMicroBlade {

	public static void main(String[] args) {
		Viewer.run("iKVMMicroBlade", args, args[0], args[4]);
	}
}
