/*
 * Makes one ordinary call of each of the three extension handlers, ERS, SDS and KFS, and prints
 * what comes back. Each handler comes from getInstance with its config. The SDS customer returned
 * by initCustomerSDS is what getDevices takes. The KFS LoginResponse from doApiLogin is handed to
 * both getGroupList and getDeviceList.
 */
import extensions.epson.ers.ERSConfig;
import extensions.epson.ers.ERSHandler;
import extensions.hp.sds.SDSConfig;
import extensions.hp.sds.SDSHandler;
import extensions.hp.sds.objects.Customer;
import extensions.hp.sds.objects.Device;
import extensions.hp.sds.objects.ServiceProvider;
import extensions.kyocera.kfs.KFSConfig;
import extensions.kyocera.kfs.KFSHandler;
import extensions.kyocera.kfs.objects.KFSDevice;
import extensions.kyocera.kfs.objects.LoginResponse;

/**
 * One ordinary call of each extension, with the accounts of the stand-in's sample data
 * (stubs/data.json); run it as the README shows.
 */
public class Example
{
	public static void main(String[] args) throws Exception
	{
		ERSConfig ersConfig = new ERSConfig();
		ersConfig.setErsId("ers-dealer");
		ersConfig.setErsSecret("ers-secret");
		ERSHandler ers = ERSHandler.getInstance(ersConfig);
		System.out.println("ERS status page of X4ES012345: " + ers.GetDeviceStatusPageURL("C-100", "X4ES012345"));

		// SDSConfig is passed as constructed, with none of its setters called.
		SDSHandler sds = SDSHandler.getInstance(new SDSConfig());
		ServiceProvider dealer = sds.initDealerSDS("123", "S1");
		System.out.println("SDS dealer: " + dealer.Id + " " + dealer.Name);
		// The Customer returned here is the object getDevices takes below.
		Customer customer = sds.initCustomerSDS("agent-1");
		System.out.println("SDS customer: " + customer.Id + " " + customer.Guid);
		for (Device device : sds.getDevices(customer))
			System.out.println("SDS device: " + device.Id + " " + device.SerialNumber + " " + device.ModelName);

		KFSConfig kfsConfig = new KFSConfig();
		kfsConfig.setKfsApiId("kfs-api");
		kfsConfig.setKfsApiPasswd("kfs-api-secret");
		kfsConfig.setKfsUserId("fleet@dealer.example");
		kfsConfig.setKfsPasswd("fleet-pass");
		KFSHandler kfs = KFSHandler.getInstance(kfsConfig);
		// The login result is reused by the two KFS calls that follow instead of logging in again.
		LoginResponse login = kfs.doApiLogin();
		System.out.println("KFS user: " + login.userId);
		System.out.println("KFS groups:" + kfs.getGroupList(login).renderTree());
		// getDeviceList takes the login, a group id and 0, and its result's devices field is
		// iterated.
		for (KFSDevice device : kfs.getDeviceList(login, "G-2", 0).devices)
			System.out.println("KFS device: " + device.deviceId + " " + device.attributes.serialNumber + " " + device.attributes.modelName);
	}
}
