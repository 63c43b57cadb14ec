/*
 * Hosts a MOMLView and drives its content lifecycle. attachContext must come first: it creates the
 * MOMLContext, the root container, a GL surface and the license state. start then loads app info,
 * resolves the start URL and, through checkResUpdate, either hands off to a resource update or
 * calls initAndLoad, which loads themes, the URL and background sound. A load requested while the
 * view has no size sets pendingLayout; onKeyboardChanged later posts PostLayoutTask, which
 * finishes that load and calls initUi once StartUrlCallback has set isLoaded. Those helper classes
 * read and write the package-private fields directly.
 */
package org.fenmevex.moml.core.framework;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.LicenseManager;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLObject;
import org.fenmevex.moml.framework.pub.core.MOMLUIObject;
import org.fenmevex.moml.framework.pub.core.MOMLUIObjectHandler;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.pub.object.MOMLBackgroundSoundManager;
import org.fenmevex.moml.framework.pub.object.MOMLSound;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;
import org.fenmevex.moml.framework.util.MOMLMisc;

public final class ViewHost {
    private static String TAG = "MOMLViewInternal";
    /**
     * Set by StartUrlCallback on success and cleared by loadUrl and start; it gates initUi and the
     * LayoutRunnable branch.
     */
    boolean isLoaded;
    /**
     * Marks a load deferred because the view had zero size; loadUrl skips all loading while it is
     * set.
     */
    boolean pendingLayout;
    MOMLView view;
    private MOMLUIContainer rootContainer;
    MOMLContext context;
    String currentUrl;
    private String startPath;
    /**
     * Maps object id to handler; ids containing '*' act as patterns in findHandler.
     */
    private HashMap handlers;
    OrientationHandler orientationHandler;
    private MOMLBackgroundSoundManager backgroundSound;
    /**
     * checkLicense fills these once. licensed starts true, so editions that skip the lookup count
     * as licensed.
     */
    private boolean licenseChecked = false;
    private boolean licensed = true;
    private boolean trial = false;

    /**
     * Adds a 1x1 GL surface drawn on top of the window. new Handler() binds to the calling
     * thread's looper, so the caller needs one.
     */
    private static void addGlSurface(Context context, FrameLayout layout) {
        GLSurfaceView surfaceView = new GLSurfaceView(context);
        surfaceView.setRenderer(new RenderCallback(new Handler(), layout, surfaceView));
        surfaceView.setZOrderOnTop(true);
        layout.addView(surfaceView, 1, 1);
    }

    /**
     * Runs only on API 16 and up. The view's context must be an Activity; any failure is printed
     * and ignored.
     */
    private static void enableHardwareAcceleration(View widget) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                Activity activity = (Activity) widget.getContext();
                Window window = activity.getWindow();
                window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The context and root container are not set here; attachContext creates them.
     */
    public ViewHost(MOMLView view) {
		this.isLoaded = false;
		this.pendingLayout = false;
		this.handlers = new HashMap();
        this.view = view;
        this.orientationHandler = new OrientationHandler(this);
		enableHardwareAcceleration(view);
	}
	
	public static void startViewLoad(ViewHost host) {
		host.initAndLoad();
	}
	
	/**
	 * Loads nothing when checkLicense fails, leaving isLoaded false. A resolved URL starting with
	 * '/' gets the embed: scheme, so "/app/main.xml" is requested as "url:embed:/app/main.xml".
	 * StartUrlCallback receives the outcome.
	 */
	private void loadEmbedStartUrl(String url) {
        if (checkLicense()) {
            ContainerLoader containerLoader = new ContainerLoader(this.context, new CallContext(getRootContainer()), "root");
            String startUrl = MOMLMisc.resolveUrl("embed:/", url);
            containerLoader.load("embed:/", "url:" + (startUrl.startsWith("/") ? "embed:" + startUrl : startUrl), new StartUrlCallback(this));
            ContainerLoader.release();
        }
	}

    /**
     * Resolves url against the app's relative path through the root container, which must already
     * exist.
     */
    private ResourceHolder createResource(String url) {
        CallContext context = new CallContext(this.rootContainer);
        ResourceNode node = new ContainerLoader(this.context, context).resolve(this.context.getApplicationInfo().getRelativePath(), url);
        ContainerLoader.release();
        return new ResourceHolder(null, node, this.context);
    }

    // Determines the product edition by probing for edition-specific classes.
    private static String detectProduct() {
        // The first class found decides, checked in the order dev, agate, appform; citrine is
        // returned when none loads.
        Class<?> trialCheck = null;
        try {
            trialCheck = Class.forName("org.fenmevex.moml.framework.pub.object.sns.MOMLTwitter");
        } catch (Exception ignored) {
        }

        if (trialCheck != null) {
            return "dev";
        }

        try {
            trialCheck = Class.forName("org.fenmevex.moml.core.framework.vu");
        } catch (Exception ignored) {
        }

        if (trialCheck != null) {
            return "agate";
        }

        try {
            trialCheck = Class.forName("org.fenmevex.moml.core.framework.re");
        } catch (Exception ignored) {
        }

        if (trialCheck != null) {
            return "appform";
        }

        return "citrine";
    }

    private boolean checkLicense() {
        if (!this.licenseChecked) {
            this.licenseChecked = true;
            // Only the branches tested against "dev" and "appform" query a license, both with the
            // same id. A trial counts as licensed and also sets trial.
            String product = detectProduct();
            if (MOMLMisc.c(product, "dev")) {
                MOMLContext context = this.context;
                LicenseManager.LicenseInfo info = context.getLicenseManager().getLicenseInfo("org.fenmevex.moml.framework.dev", Integer.MAX_VALUE);
                this.licensed = info.isValid() || info.isTrial();
                this.trial = info.isTrial();
            }

            if (MOMLMisc.c(product, "appform")) {
                MOMLContext context = this.context;
                LicenseManager.LicenseInfo info = context.getLicenseManager().getLicenseInfo("org.fenmevex.moml.framework.dev", Integer.MAX_VALUE);
                this.licensed = info.isValid() || info.isTrial();
                this.trial = info.isTrial();
            }

        }
        return this.licensed;
    }

    /**
     * Calls UsageLog.report with "trial", then adds a bottom-right row of small labels. colors is
     * read at each label index, so it needs at least as many entries as labels. appform keeps the
     * three default colors, while agate and dev replace both arrays with four entries.
     */
    private void showTrialBadge() {
        UsageLog.report("", "trial");

        LinearLayout layout = new LinearLayout(this.view.getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        params.bottomMargin = 2;

        String labels[] = {"view", "kit", ".example"};
        int[] colors = {
                Color.argb(255, 200, 230, 255),
                Color.argb(255, 250, 230, 230),
                Color.argb(255, 230, 250, 230)};

        String product = detectProduct();
        if (MOMLMisc.c(product, "appform")) {
            labels[0] = "studio";
            labels[1] = "works";
            labels[2] = ".example";
        }

        if (MOMLMisc.c(product, "agate")) {
            labels = (new String[]{"studio", "works", ".example", "/agate"});
            colors = (new int[]{ Color.argb(255, 200, 230, 255),
                    Color.argb(255, 250, 230, 230),
                    Color.argb(255, 230, 250, 230),
                    Color.argb(255, 255, 250, 150)});
        }

        if (MOMLMisc.c(product, "dev")) {
            labels = (new String[]{"view", "kit", ".example", "/dev"});
            colors = (new int[]{
                    Color.argb(255, 200, 230, 255),
                    Color.argb(255, 250, 230, 230),
                    Color.argb(255, 230, 250, 230),
                    Color.argb(255, 255, 250, 150)});
        }

        for(int i = 0; i < labels.length; ++i) {
            TextView label = new TextView(this.view.getContext());
            label.setText(labels[i]);
            label.setTextColor(colors[i]);
            label.setTextSize(8);
            label.setShadowLayer(2, 0, 0, Color.GRAY);
            layout.addView(label);
        }

        this.view.addView(layout, params);
    }

    /**
     * The default theme is always set; root is set only when a non-empty theme URL is configured.
     */
    private void loadThemes() {
        ThemeManager themeManager = this.context.getThemeManager();

        String themeName = ThemeManager.resolveThemeName(this.context.getApplicationInfo().getThemeName());
        themeManager.put("default", this.createResource(themeName));

        String themeUrl = this.context.getApplicationInfo().getThemeUrl();
        if(themeUrl != null && !themeUrl.equals("")) {
            themeManager.put("root", this.createResource(themeUrl));
        }
    }

    /**
     * With an update-info URL, ResUpdateListener takes over and nothing loads here. Otherwise the
     * temp folder is deleted, and content loads now if the view has a size, or else waits on
     * pendingLayout.
     */
    private void checkResUpdate() {
        String updateInfoUrl = this.context.getApplicationInfo().getUpdateInfoUrl();
        MomlResourceManager manager = this.context.getResFileManager();
        manager.setIsAppInfoReady(true);
        manager.setIsUpdating(false);
        if(updateInfoUrl != null && updateInfoUrl.length() > 0) {
            manager.setListener(new ResUpdateListener(this));
            manager.startMOMLResFileManager();
        } else {
            manager.deleteTempFolder();
            if(view.getWidth() != 0 && view.getHeight() != 0) {
                initAndLoad();
            } else {
                pendingLayout = true;
            }
        }
    }

    /**
     * Needs startPath to be set. An absolute result gets the embed: scheme, as in
     * loadEmbedStartUrl.
     */
    private void loadAppInfo() {
        String infoFile = MOMLMisc.resolveUrl("embed:/", startPath);
        String normalized = (infoFile.startsWith("/") ? "embed:" + infoFile : infoFile);
        context.getApplicationInfo().loadAppInfos(normalized);
    }

    /**
     * Closes and removes any previous root, then builds a relative-aligned CONTAINER with id root.
     * Index 0 keeps it below views added later, such as the GL surface and the trial badge.
     */
    private void createRootContainer() {
        if (rootContainer != null) {
            rootContainer.close();
            this.view.removeView(rootContainer);
        }

        ContainerXmlNode descriptor = new ContainerXmlNode();
        descriptor.setName("CONTAINER");
        descriptor.addAttr("id", "root");
        descriptor.addAttr("align", AlignTypes.names[AlignType.RELATIVE.ordinal()] + ':');

        rootContainer = (MOMLUIContainer) descriptor.build(context, null);
        rootContainer.setLayoutAttrs(descriptor.getAttributes());
        this.view.addView(rootContainer, 0);
    }

    /**
     * An exception is printed, swallowed and skips the later steps, so a theme failure leaves the
     * URL and background sound unloaded.
     */
    private void initAndLoad() {
        Logger.log();
        try {
            loadThemes();
            loadUrl(currentUrl);
            initBackgroundSound();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	private void initBackgroundSound() {
		if(backgroundSound == null) {
			backgroundSound = new MOMLBackgroundSoundManager(context);
		}
	}

	/**
	 * Has no effect until initAndLoad has created the sound manager.
	 */
	public final void setSoundPaused(boolean paused) {
		if(backgroundSound != null) {
			if(paused) {
				backgroundSound.pause();
			} else {
				backgroundSound.play(null);
			}
		}
	}

	/**
	 * Queries the license manager on every call, separately from checkLicense's cached result.
	 */
	public final String getLicenseType(String name, int size) {
		LicenseManager.LicenseInfo info = context.getLicenseManager().getLicenseInfo(name, size);
		return info.type;
    }

	public final MOMLUIObject findUiObject(String id) {
        MOMLUIObject obj = getUIObject();
        return obj.findWindow(id);
	}
	
	public final MOMLView getView() {
		return this.view;
	}

	/**
	 * Also runs the one-time license check and shows the badge only for a trial license.
	 */
	public final void attachContext(Context context) {
        this.context = new MOMLContext(context, this);
        createRootContainer();
        addGlSurface(context, this.view);
        checkLicense();
        if(trial) {
            showTrialBadge();
        }
	}
	
	/**
	 * A repeated id replaces the earlier handler.
	 */
	public final void registerHandler(String objectId, MOMLUIObjectHandler handler) {
		this.handlers.put(objectId, handler);
	}
	
	/**
	 * The keyboard counts as shown when the root view is more than 100 px taller than the visible
	 * frame; e.g. 1920 against 1100 differs by 820. Does nothing before a root container exists.
	 */
	public final void onKeyboardChanged(boolean bChangedLayout) {
        if(this.rootContainer != null) {
            Rect rect = new Rect();
            this.view.getRootView().getWindowVisibleDisplayFrame(rect);
            int height = this.view.getRootView().getHeight();
            boolean show = height - rect.height() > 100;
            if(show) {
                this.context.getUIManager().onKeyboardShown();
            } else {
                this.context.getUIManager().onKeyboardHidden();
            }

            // When isLoaded and isAnimating() both hold, LayoutRunnable is posted only after the
            // root's initial update; otherwise PostLayoutTask is posted. Zero delay on the current
            // looper runs either one after the current message.
            if(this.isLoaded && this.orientationHandler.isAnimating()) {
                if(bChangedLayout && this.rootContainer.getIsInitialUpdated()) {
                    Handler handler = new Handler();
                    LayoutRunnable task = new LayoutRunnable(this);
                    handler.postDelayed(task.asRunnable(), 0);
                }
            } else if(bChangedLayout) {
                Handler handler = new Handler();
                Runnable task = new PostLayoutTask(this);
                handler.postDelayed(task, 0);
            }
        }
	}
	
	/**
	 * Only a back-key ACTION_DOWN reaches the action history; every other event returns false.
	 */
	public final boolean onBackKey(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            ActionHistoryManager manager = this.context.getActionHistoryManager();
            return manager.back();
        }
        return false;
	}

	/**
	 * Runs the component call at once; invokeComponent goes through callLater instead.
	 */
	public final boolean callComponent(String name, String method, String attr, Object args) {
        return this.context.getComponentManager().call(name, method, attr, args);
	}
	
	public final boolean invokeComponent(String name, String method, String attr, Object args) {
        return this.context.getComponentManager().callLater(name, method, attr, args);
	}
	
	public final boolean hasPendingWork() {
        return false;
    }

    public final boolean isSuspended() {
        return false;
    }

    /**
     * Each lookup is wrapped in a new MOMLObject; returns null if nothing has that name.
     */
    public final MOMLObject getObject(String name) {
        Object target = this.context.objectManager.findObject(name);
        return target == null ? null : new MOMLObject(this.context, target);
    }

    /**
     * Created lazily and cached on the root container, so a rebuilt root gets a fresh one.
     */
    public final MOMLUIObject getUIObject() {
        if(this.rootContainer.uiObject == null) {
            this.rootContainer.uiObject = new MOMLUIObject(this.rootContainer);
        }

        return this.rootContainer.uiObject;
    }

    public final MOMLUIContainer getRootContainer() {
        return this.rootContainer;
    }

    /**
     * With a layout pending, only the URL is recorded. With zero width or height the load becomes
     * pending, and PostLayoutTask later reloads currentUrl through initAndLoad.
     */
    public final void loadUrl(String url) {
        this.isLoaded = false;
        this.currentUrl = url;
        if(!this.pendingLayout) {
            int width = this.view.getWidth();
            int height = this.view.getHeight();
            if(width != 0 && height != 0) {
                // e.g. "0,0,1080,1920". It is used only for the log; the default layout comes from
                // the root element's layout attribute.
                String layout = String.format("0,0,%d,%d", width, height);
                new StringBuilder(">>>").append(currentUrl).append(" loadUrl layoutStr : ").append(layout);
                Logger.log();
                this.rootContainer.setDefaultLayout(this.rootContainer.uiElement.getAttrValue("layout"));
                this.loadEmbedStartUrl(this.currentUrl);
            } else {
                this.pendingLayout = true;
            }
        }
    }

    /**
     * Ignored before attachContext. On deactivation, saved variables are written and flushed
     * before listeners and the sound object are notified.
     */
    public final void onActivityStateChanged(boolean active) {
        if(this.context != null) {
            if(!active) {
                this.context.objectManager.saveVariable.save();
                SaveVariableUtil.flush();
            }
            ActivityEventManager manager = this.context.getActivityEventManager();
            manager.dispatch(active);
            MOMLSound sound = (MOMLSound)this.context.objectManager.findObject("sound");
            if(sound != null) {
                sound.onActivate(active);
            }
        }
    }

	public final String getStartPath() {
		return this.startPath;
	}

	/**
	 * Requires attachContext. startPath is stored before loadAppInfo reads it. The start URL is
	 * resolved against the relative path and mapped by the resource manager, and checkResUpdate
	 * then decides when loading happens.
	 */
	public final void start(String startUrl) {
        ThemeManager themeManager = this.context.getThemeManager();
		if(themeManager != null) {
			themeManager.reset();
		}
		this.createRootContainer();
        this.isLoaded = false;
        this.startPath = startUrl;
        this.loadAppInfo();
        this.currentUrl = MOMLMisc.resolveUrl(this.context.getApplicationInfo().getRelativePath(), this.context.getApplicationInfo().getStartUrl());
        MomlResourceManager manager = this.context.getResFileManager();
        this.currentUrl = manager.calculateResPath(this.currentUrl);
        Logger.log();
        this.checkResUpdate();
	}

    /**
     * For each entry, exact equality wins first. A key containing '*' has each '*' replaced by '+'
     * and is matched as a whole-string regular expression. HashMap order is unspecified, so when
     * several entries match, the result is not fixed.
     */
    public final MOMLUIObjectHandler findHandler(String key) {
        Iterator iterator = handlers.entrySet().iterator();
        while(iterator.hasNext()) {
            Map.Entry<String, MOMLUIObjectHandler> entry = (Map.Entry<String, MOMLUIObjectHandler>)iterator.next();
            if(entry.getKey().equals(key)) {
                return entry.getValue();
            }

            if(entry.getKey().indexOf('*') >= 0) {
                String pattern = entry.getKey().replace('*', '+');
                if(key.matches(pattern)) {
                    return entry.getValue();
                }
            }
        }
        return null;
    }

	public final MOMLBackgroundSoundManager getBackgroundSound() {
		return this.backgroundSound;
    }

    /**
     * Passes the display's rotation and the configured change effect to the orientation handler.
     */
    public final void onOrientationChanged() {
        Context windowContext = this.view.getContext();
        WindowManager wm = (WindowManager)windowContext.getSystemService(Context.WINDOW_SERVICE);
        int orientation = wm.getDefaultDisplay().getOrientation();
        String effect = this.context.getApplicationInfo().getOrientationChangeEffect();
        this.orientationHandler.apply(effect, orientation);
    }

    /**
     * Called by PostLayoutTask once isLoaded is set; the root's current visibility is passed three
     * times.
     */
    public final void initUi() {
        this.rootContainer.loadContainers(this.rootContainer);
        this.rootContainer.initialUpdate();
        this.rootContainer.setPreVisibility(this.rootContainer, this.rootContainer.getVisibility(), this.rootContainer.getVisibility(), this.rootContainer.getVisibility());
    }

    /**
     * Requires a context. Destroys functions, then objects, then the background sound if one was
     * created.
     */
    public final void destroy() {
        MOMLUIContainer root = this.getRootContainer();
        if(root != null) {
            root.initContainers(root);
        }
        ActivityTracker.getInstance().stopAll();
        this.context.funcManager.onDestroy();
        this.context.objectManager.onDestroyObjects();
        if(this.backgroundSound != null) {
            this.backgroundSound.destroyObject();
        }
    }
}
