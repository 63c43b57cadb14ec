/*
 * Building a context creates every per-view manager and then adds the context to the
 * MOMLContextManager singleton, so it can be found there as soon as the constructor returns. The
 * getters hand out those managers and the host's view. setError joins the message and the address
 * into one text for a new MOMLError.
 */
package org.fenmevex.moml.framework.pub.core;

import android.content.Context;
import android.os.Looper;

import org.fenmevex.moml.core.framework.ActionHistoryManager;
import org.fenmevex.moml.core.framework.ActivityEventManager;
import org.fenmevex.moml.core.framework.ApplicationInfo;
import org.fenmevex.moml.core.framework.ComponentManager;
import org.fenmevex.moml.core.framework.ErrorManager;
import org.fenmevex.moml.core.framework.FunctionExecutor;
import org.fenmevex.moml.core.framework.MOMLError;
import org.fenmevex.moml.core.framework.MomlResourceManager;
import org.fenmevex.moml.core.framework.ObjectManager;
import org.fenmevex.moml.core.framework.PermissionManager;
import org.fenmevex.moml.core.framework.ThemeManager;
import org.fenmevex.moml.core.framework.UIManager;
import org.fenmevex.moml.core.framework.ViewHost;

/**
 * Everything one MOML view runs with: its settings, resources, managers and objects. It registers
 * itself with MOMLContextManager when made.
 */
public class MOMLContext {
	/**
	 * Always the main thread, whichever thread runs the constructor.
	 */
	public final Thread mainUIThread = Looper.getMainLooper().getThread();
	public final FunctionExecutor funcManager;
	public final ObjectManager objectManager;

	private final Context androidContext;
	private final ViewHost host;
	private final ErrorManager errorManager = new ErrorManager();
	private final ApplicationInfo applicationInfo;
	private final ThemeManager themeManager = new ThemeManager();
	private final LicenseManager licenseManager = new LicenseManager();
	private final UIManager uiManager;
	private final ActionHistoryManager actionHistoryManager;
	private final ComponentManager componentManager = new ComponentManager();
	private final ActivityEventManager activityEventManager;
	private final PermissionManager permissionManager = new PermissionManager();
	private final MomlResourceManager resFileManager;

	public MOMLContext(Context androidContext, ViewHost host) {
		this.androidContext = androidContext;
		this.host = host;
		// The managers that take this are built after androidContext and host are set, so they can
		// read both; ObjectManager at once builds a SaveVariable and a MOMLSound from this
		// context.
		this.applicationInfo = new ApplicationInfo(this);
		this.uiManager = new UIManager(this);
		this.actionHistoryManager = new ActionHistoryManager(this);
		this.activityEventManager = new ActivityEventManager(this);
		this.funcManager = new FunctionExecutor(this);
		this.objectManager = new ObjectManager(this);
		this.resFileManager = new MomlResourceManager(this);
		// Registration comes last, after every final field has been assigned.
		MOMLContextManager.getInstance().addMomlContext(this);
	}

	public Context getAndroidContext() {
		return androidContext;
	}

	public ViewHost getViewHost() {
		return host;
	}

	public MOMLView getMomlView() {
		return host.getView();
	}

	public ApplicationInfo getApplicationInfo() {
		return applicationInfo;
	}

	public MomlResourceManager getResFileManager() {
		return resFileManager;
	}

	public ErrorManager getErrorManager() {
		return errorManager;
	}

	public ThemeManager getThemeManager() {
		return themeManager;
	}

	public LicenseManager getLicenseManager() {
		return licenseManager;
	}

	public UIManager getUIManager() {
		return uiManager;
	}

	public ActionHistoryManager getActionHistoryManager() {
		return actionHistoryManager;
	}

	public ComponentManager getComponentManager() {
		return componentManager;
	}

	public ActivityEventManager getActivityEventManager() {
		return activityEventManager;
	}

	public PermissionManager getPermissionManager() {
		return permissionManager;
	}

	/**
	 * Records an error of this context, for example "xml.fileNotFound" with the address asked for.
	 */
	public void setError(String code, String message, String url) {
		// setError("xml.fileNotFound", "Not found", "a.xml") stores the text "Not found: a.xml"; a
		// null url becomes "null" through string concatenation.
		errorManager.addError(new MOMLError(code, message + ": " + url));
	}
}
