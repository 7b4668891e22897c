/*
 * Keeps one process-wide DatabaseManager that builds every table adaptor once and hands each one
 * out through a getter. init(Context) must run first: it creates the instance on its first call
 * and returns that same object afterwards. Instance() only returns the stored object and throws if
 * init has not run yet. The constructor turns the given context into the application context,
 * stores it and passes it to every adaptor, so all adaptors and getContext() share that one
 * context. The adaptors come from this package, from ac_database and from entities.ac_entities.
 */
package com.melvetor.mobile.scanapp.engine.database;

import android.content.Context;

import com.melvetor.mobile.scanapp.engine.database.ac_database.ActionCenterAdaptor;
import com.melvetor.mobile.scanapp.engine.database.ac_database.AgentAdaptor;
import com.melvetor.mobile.scanapp.engine.database.ac_database.AgentCertificationAdaptor;
import com.melvetor.mobile.scanapp.engine.database.ac_database.AgentLicenseAdaptor;
import com.melvetor.mobile.scanapp.engine.database.ac_database.AgentLocationAdaptor;
import com.melvetor.mobile.scanapp.engine.database.ac_database.AgentPhotoAdaptor;
import com.melvetor.mobile.scanapp.engine.database.ac_database.AgentVehicleAdaptor;
import com.melvetor.mobile.scanapp.engine.database.ac_database.AgentVehicleInfoAdaptor;
import com.melvetor.mobile.scanapp.engine.database.ac_database.BarcodeRuleAdaptor;
import com.melvetor.mobile.scanapp.engine.database.ac_database.CapacityUnitAdaptor;
import com.melvetor.mobile.scanapp.engine.database.ac_database.ConnectionAdaptor;
import com.melvetor.mobile.scanapp.engine.database.ac_database.DeviceAdaptor;
import com.melvetor.mobile.scanapp.engine.database.ac_database.DriverCertificationAdaptor;
import com.melvetor.mobile.scanapp.engine.database.ac_database.DriverLicenseAdaptor;
import com.melvetor.mobile.scanapp.engine.database.ac_database.EventAdaptor;
import com.melvetor.mobile.scanapp.engine.database.ac_database.EventListAdaptor;
import com.melvetor.mobile.scanapp.engine.database.ac_database.EventsTemplateAdaptor;
import com.melvetor.mobile.scanapp.engine.database.ac_database.MessagesAdaptor;
import com.melvetor.mobile.scanapp.engine.database.ac_database.NotificationAlertAdaptor;
import com.melvetor.mobile.scanapp.engine.database.ac_database.NotificationLogAdaptor;
import com.melvetor.mobile.scanapp.engine.database.ac_database.OperatorAdaptor;
import com.melvetor.mobile.scanapp.engine.database.ac_database.OperatorCertificationAdaptor;
import com.melvetor.mobile.scanapp.engine.database.ac_database.OperatorLicenseAdaptor;
import com.melvetor.mobile.scanapp.engine.database.ac_database.OperatorPhotoAdaptor;
import com.melvetor.mobile.scanapp.engine.database.ac_database.SubEventAdaptor;
import com.melvetor.mobile.scanapp.engine.database.ac_database.SubEventListAdaptor;
import com.melvetor.mobile.scanapp.engine.database.ac_database.SubEventListChildrenAdaptor;
import com.melvetor.mobile.scanapp.engine.database.ac_database.TemplateItemAdaptor;
import com.melvetor.mobile.scanapp.engine.database.ac_database.UserAdaptor;
import com.melvetor.mobile.scanapp.engine.database.ac_database.VehicleAdaptor;
import com.melvetor.mobile.scanapp.engine.database.ac_database.VehicleInfoAdaptor;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.AgentPropertyAdaptor;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.BarcodeAlertAdaptor;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.CustomPropertyAdaptor;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.OperatorPropertyAdaptor;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.ThemeAdaptor;

/**
 * Callers reach the single object through init or Instance. The constructor is protected, so only
 * this class, its subclasses and code in this package can create another one.
 */
public class DatabaseManager {
	
	// The unique DatabaseManager instance.
	private static DatabaseManager _instance;
	/**
	 * Always holds the application context, never the context handed to init, because the
	 * constructor swaps it before storing it.
	 */
	private Context context;
	/**
	 * Returns the application context. Callers can use it wherever a Context must outlive a single
	 * screen.
	 */
	public Context getContext() {return context;}
	
	/**
	 * Creates the instance only while none exists; later calls ignore ctx and return the first
	 * instance. For example, init(a) followed by init(b) gives the same object, whose context came
	 * from a. If the constructor throws, nothing is stored and the next call to init tries again.
	 */
	public static DatabaseManager init(Context ctx){
		if (_instance ==null){
			_instance = new DatabaseManager(ctx);
		}
		// Returns the stored instance, whether it was just built or already existed.
		return _instance;
	}

	/**
	 * Only reads the stored instance and never creates one. Code that runs before the first init
	 * gets a checked Exception instead of a null.
	 */
	public static DatabaseManager Instance() throws Exception{
		if (_instance ==null){
			// Thrown as a plain Exception, so every caller of Instance() must catch or declare it.
			throw new Exception("DatabaseManager is not initialized");
		}
		return _instance;
	}
	
	
	// Tables adaptors
	private ApplicationInfoAdaptor applicationInfoAdaptor;
	/**
	 * Every getter below returns a field that the constructor assigns once and nothing else
	 * changes. Repeated calls therefore return the same adaptor object.
	 */
	public ApplicationInfoAdaptor getApplicationInfoAdaptor() {return applicationInfoAdaptor;}

	private EpiNumbersAdaptor epiNumbersAdaptor;
	/**
	 * Gives the adaptor for the epinumbers table. Its add() updates the name when the code is
	 * already stored and inserts a new row otherwise.
	 */
	public EpiNumbersAdaptor getEpiNumbersAdaptor() {return epiNumbersAdaptor;}
	
	private EventsAdaptor eventsAdaptor;
	public EventsAdaptor getEventsAdaptor() {return eventsAdaptor;}
	
	private PackageAdaptor packageAdaptor;
	public PackageAdaptor getPackageAdaptor(){return packageAdaptor;}
	
	private PackageSubEventsAdapter packageSubEventsAdapter;
	public PackageSubEventsAdapter getPackageSubEventsAdapter() {return packageSubEventsAdapter;}
	
	private TrackingAdaptor trackingAdaptor;
	public TrackingAdaptor getTrackingAdaptor() {return trackingAdaptor;}
	
	private ErrorInfoTableAdapter errorInfoTableAdapter;
	public ErrorInfoTableAdapter getErrorInfoTableAdapter() {return errorInfoTableAdapter;}

	private BarcodeLoggerAdaptor barcodeLoggerAdaptor;
	public BarcodeLoggerAdaptor getBarcodeLoggerAdaptor() {return barcodeLoggerAdaptor;}
	
	private ConfigTokensAdaptor configTokensAdaptor;
	public ConfigTokensAdaptor getConfigTokensAdaptor() {return configTokensAdaptor;}
	
	// Action Center Adaptors
	private ActionCenterAdaptor actionCenterAdaptor;
	/**
	 * The adaptors from here down to getMessagesAdaptor are built from the ac_database package.
	 * The exceptions are the custom, agent and operator property adaptors and the theme and
	 * barcode alert adaptors, which come from entities.ac_entities.
	 */
	public ActionCenterAdaptor getActionCenterAdaptor(){return actionCenterAdaptor;}
	
	private DriverLicenseAdaptor driverLicenseAdaptor;
	public DriverLicenseAdaptor getDriverLicenseAdaptor() {return driverLicenseAdaptor;}
	
	private VehicleInfoAdaptor vehicleInfoAdaptor;
	public VehicleInfoAdaptor getVehicleInfoAdaptor(){return vehicleInfoAdaptor;}
	
	private DriverCertificationAdaptor driverCertificationAdaptor;
	public DriverCertificationAdaptor getDriverCertificationAdaptor(){return driverCertificationAdaptor;}
	
	private AgentLicenseAdaptor agentLicenseAdaptor;
	public AgentLicenseAdaptor getAgentLicenseAdaptor() {return agentLicenseAdaptor;}
	
	private AgentVehicleInfoAdaptor agentVehicleInfoAdaptor;
	public AgentVehicleInfoAdaptor getAgentVehicleInfoAdaptor(){return agentVehicleInfoAdaptor;}
	
	private OperatorLicenseAdaptor operatorLicenseAdaptor;
	public OperatorLicenseAdaptor getOperatorLicenseAdaptor() {return operatorLicenseAdaptor;}
	
	private UserAdaptor userAdaptor;
	public UserAdaptor getUserAdaptor() {return userAdaptor;}
	
	private OperatorCertificationAdaptor operatorCertificationAdaptor;
	public OperatorCertificationAdaptor getOperatorCertificationAdaptor() {return operatorCertificationAdaptor;}
	
	private DeviceAdaptor deviceAdaptor;
	public DeviceAdaptor getDeviceAdaptor() {return deviceAdaptor;}
	
	private OperatorAdaptor operatorAdaptor;
	public OperatorAdaptor getOperatorAdaptor() {return operatorAdaptor;}
	
	private AgentAdaptor agentAdaptor;
	public AgentAdaptor getAgentAdaptor() {return agentAdaptor;}
	
	private AgentCertificationAdaptor agentCertificationAdaptor;
	public AgentCertificationAdaptor getAgentCertificationAdaptor() {return agentCertificationAdaptor;}
	
	private VehicleAdaptor vehicleAdaptor;
	public VehicleAdaptor getVehicleAdaptor() {return vehicleAdaptor;}

	private AgentVehicleAdaptor agentVehicleAdaptor;
	public AgentVehicleAdaptor getAgentVehicleAdaptor() {return agentVehicleAdaptor;}
	
	private ConnectionAdaptor connectionAdaptor;
	public ConnectionAdaptor getConnectionAdaptor() {return connectionAdaptor;}
	
	private AgentLocationAdaptor agentLocationAdaptor;
	public AgentLocationAdaptor getAgentLocationAdaptor() {return agentLocationAdaptor;}
	
	private EventAdaptor eventAdaptor;
	public EventAdaptor getEventAdaptor() {return eventAdaptor;}
	
	private EventListAdaptor eventListAdaptor;
	public EventListAdaptor getEventListAdaptor() {return eventListAdaptor;}
	
	private EventsTemplateAdaptor eventsTemplateAdaptor;
	public EventsTemplateAdaptor getEventsTemplateAdaptor() {return eventsTemplateAdaptor;}
	
	private SubEventListChildrenAdaptor subEventListChildrenAdaptor;
	public SubEventListChildrenAdaptor getSubEventListChildrenAdaptor() {return subEventListChildrenAdaptor;}

	private SubEventListAdaptor subEventListAdaptor;
	public SubEventListAdaptor getSubEventListAdaptor() {return subEventListAdaptor;}

	private SubEventAdaptor subEventAdaptor;
	public SubEventAdaptor getSubEventAdaptor() {return subEventAdaptor;}

	private BarcodeRuleAdaptor barcodeRuleAdaptor;
	public BarcodeRuleAdaptor getBarcodeRuleAdaptor() {return barcodeRuleAdaptor;}

	private TemplateItemAdaptor templateItemAdaptor;
	public TemplateItemAdaptor getTemplateItemAdaptor() {return templateItemAdaptor;}
	
	private CapacityUnitAdaptor capacityUnitAdaptor;
	public CapacityUnitAdaptor getCapacityUnitAdaptor() {return capacityUnitAdaptor;}
	
	private AgentPhotoAdaptor agentPhotoAdaptor;
	public AgentPhotoAdaptor getAgentPhotoAdaptor() {return agentPhotoAdaptor;}

	private OperatorPhotoAdaptor operatorPhotoAdaptor;
	public OperatorPhotoAdaptor getOperatorPhotoAdaptor() {return operatorPhotoAdaptor;}

	private CustomPropertyAdaptor customPropertyAdaptor;
	public CustomPropertyAdaptor getCustomPropertyAdaptor() {return customPropertyAdaptor;}
	
	private AgentPropertyAdaptor agentPropertyAdaptor;
	public AgentPropertyAdaptor getAgentPropertyAdaptor() {return agentPropertyAdaptor;}
	
	private OperatorPropertyAdaptor operatorPropertyAdaptor;
	public OperatorPropertyAdaptor getOperatorPropertyAdaptor() {return operatorPropertyAdaptor;}
	
	private ThemeAdaptor themeAdaptor;
	public ThemeAdaptor getThemeAdaptor() {return themeAdaptor;}
	
	private BarcodeAlertAdaptor barcodeAlertAdaptor;
	public BarcodeAlertAdaptor getBarcodeAlertAdaptor() {return barcodeAlertAdaptor;}
	
	private NotificationLogAdaptor notificationLogAdaptor;
	public NotificationLogAdaptor getNotificationLogAdaptor() {return notificationLogAdaptor;}
	
	private NotificationAlertAdaptor notificationAlertAdaptor;
	public NotificationAlertAdaptor getNotificationAlertAdaptor() {return notificationAlertAdaptor;}
	
	private MessagesAdaptor messagesAdaptor;

	/**
	 * Like the other getters, this returns the adaptor built in the constructor; it is only
	 * non-null after construction has finished.
	 */
	public MessagesAdaptor getMessagesAdaptor() {
		return messagesAdaptor;
	}
	
	/**
	 * DatabaseManager Instance Initializer
	 * @param context
	 */
	protected DatabaseManager(Context context) {
		
		// Swaps the parameter for the application context before anything keeps it, so neither the
		// field nor any adaptor holds the caller's context, such as an Activity. A null context
		// fails here with a NullPointerException before any adaptor exists, and init then stores
		// nothing.
		context = context.getApplicationContext();
		this.context = context;

        applicationInfoAdaptor = new ApplicationInfoAdaptor(context);
    	// EpiNumbersAdaptor also copies the context it receives into a static field, so that field
    	// ends up holding this application context.
    	epiNumbersAdaptor =new EpiNumbersAdaptor(context);
    	eventsAdaptor =new EventsAdaptor(context);
    	packageAdaptor=new PackageAdaptor(context);
    	packageSubEventsAdapter=new PackageSubEventsAdapter(context);
    	trackingAdaptor=new TrackingAdaptor(context);
    	errorInfoTableAdapter=new ErrorInfoTableAdapter(context);
    	barcodeLoggerAdaptor=new BarcodeLoggerAdaptor(context);
    	configTokensAdaptor=new ConfigTokensAdaptor(context);
    	actionCenterAdaptor=new ActionCenterAdaptor(context);
    	driverLicenseAdaptor=new DriverLicenseAdaptor(context);
    	vehicleInfoAdaptor=new VehicleInfoAdaptor(context);
    	driverCertificationAdaptor=new DriverCertificationAdaptor(context);
    	agentLicenseAdaptor =new AgentLicenseAdaptor(context);
    	agentVehicleInfoAdaptor=new AgentVehicleInfoAdaptor(context);
		operatorLicenseAdaptor =new OperatorLicenseAdaptor(context);
    	userAdaptor=new UserAdaptor(context);
    	operatorCertificationAdaptor=new OperatorCertificationAdaptor(context);
    	deviceAdaptor=new DeviceAdaptor(context);
    	operatorAdaptor=new OperatorAdaptor(context);
    	agentCertificationAdaptor=new AgentCertificationAdaptor(context);
    	vehicleAdaptor=new VehicleAdaptor(context);
    	agentVehicleAdaptor=new AgentVehicleAdaptor(context);
    	agentAdaptor=new AgentAdaptor(context);
    	connectionAdaptor=new ConnectionAdaptor(context);
    	agentLocationAdaptor=new AgentLocationAdaptor(context);
    	eventAdaptor=new EventAdaptor(context);
    	eventListAdaptor=new EventListAdaptor(context);
    	eventsTemplateAdaptor=new EventsTemplateAdaptor(context);
    	subEventListChildrenAdaptor=new SubEventListChildrenAdaptor(context);

    	subEventListAdaptor=new SubEventListAdaptor(context);
		subEventAdaptor=new SubEventAdaptor(context);
		barcodeRuleAdaptor=new BarcodeRuleAdaptor(context);
		templateItemAdaptor=new TemplateItemAdaptor(context);
		capacityUnitAdaptor=new CapacityUnitAdaptor(context);
		agentPhotoAdaptor=new AgentPhotoAdaptor(context);
		operatorPhotoAdaptor=new OperatorPhotoAdaptor(context);
		customPropertyAdaptor=new CustomPropertyAdaptor(context);
		agentPropertyAdaptor=new AgentPropertyAdaptor(context);
		operatorPropertyAdaptor=new OperatorPropertyAdaptor(context);
		themeAdaptor=new ThemeAdaptor(context);
		barcodeAlertAdaptor=new BarcodeAlertAdaptor(context);
		notificationLogAdaptor=new NotificationLogAdaptor(context);
		notificationAlertAdaptor=new NotificationAlertAdaptor(context);
		// This is the last assignment. init stores the instance only after every constructor above
		// has returned, so a throw from any of them leaves Instance() still throwing.
		messagesAdaptor=new MessagesAdaptor(context);

	}

}
