/*
 * Turns three overridable callbacks into a platform accessibility node-provider object. Subclasses
 * override getChildItem, handleCommand and loadChildren. The no-argument constructor asks the
 * implementation chosen at class load to build a bridge whose callbacks call those methods on this
 * instance. On SDK 16 and up, the bridge unwraps each AccessibilityNodeInfoCompat to its
 * underlying info object; below 16 no bridge is built and getProxy returns null. The default
 * methods return null or false, meaning no node, no handled action and no search result.
 */
package app.core;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;

import java.util.ArrayList;
import java.util.List;

public class ServiceCompatProxy {
    
    interface ServiceCompatImpl {
        /**
         * Returns the platform-level provider for service, or null where none is built.
         */
        public Object createProxy(ServiceCompatProxy service);
    }
    
    static class ServiceCompatBase implements ServiceCompatImpl {
        @Override
		public Object createProxy(ServiceCompatProxy service) {
            return null;
        }
    }
    
    static class ServiceCompatApi16 extends ServiceCompatBase {
        @Override
        public Object createProxy(final ServiceCompatProxy service) {
            // Each callback calls the service's methods at call time, so a subclass's overrides
            // apply even though the bridge is built during the base constructor.
            return AccessibilityNodeProviderBridge.createProvider(new AccessibilityNodeProviderBridge.NodeProviderCallback() {
                
                @Override
                public Object createNodeInfo(int virtualDescendantId) {
                    // A missing child becomes a null node rather than an error.
                    AccessibilityNodeInfoCompat item = service.getChildItem(virtualDescendantId);
                    if (item == null) {
                        return null;
                    }
                    return item.getInfo();
                }
                
                @Override
                public boolean performAction(int virtualDescendantId, int action, Bundle arguments) {
                    return service.handleCommand(virtualDescendantId, action, arguments);
                }
                
                @Override
                public List<Object> findNodesByText(String text, int virtualViewId) {
                    // No child list means no match; every returned child contributes its
                    // proxy, in list order.
                    List<AccessibilityNodeInfoCompat> items = service.loadChildren(text, virtualViewId);
                    if (items == null) {
                        return null;
                    }
                    List<Object> objs = new ArrayList<Object>();
                    for (int i = 0, count = items.size(); i < count; ++i) {
                        objs.add(items.get(i).getInfo());
                    }
                    return objs;
                }
            });
        }
    }
    static class ServiceCompatApi19 extends ServiceCompatBase {
        @Override
        public Object createProxy(final ServiceCompatProxy service) {
            // The same three callbacks as the SDK 16 version, wired through the adapter used from
            // SDK 19.
            return NodeProviderAdapter.wrap(new NodeProviderAdapter.NodeProviderDelegate() {

                @Override
                public Object createNodeInfo(int virtualDescendantId) {
                    AccessibilityNodeInfoCompat item = service.getChildItem(virtualDescendantId);
                    if (item == null) {
                        return null;
                    }
                    return item.getInfo();
                }

                @Override
                public boolean performNodeAction(int virtualDescendantId, int action, Bundle arguments) {
                    return service.handleCommand(virtualDescendantId, action, arguments);
                }

                @Override
                public List<Object> findNodesByText(String text, int virtualViewId) {
                    // A null child list yields null; otherwise there is one info object per child,
                    // in list order.
                    List<AccessibilityNodeInfoCompat> items = service.loadChildren(text, virtualViewId);
                    if (items == null) {
                        return null;
                    }
                    List<Object> objs = new ArrayList<Object>();
                    for (int i = 0, count = items.size(); i < count; ++i) {
                        objs.add(items.get(i).getInfo());
                    }
                    return objs;
                }
            });
        }
    }
    
    /**
     * Picked once at class load; SDK 19 and higher take ServiceCompatApi19, SDK 16 to 18 take
     * ServiceCompatApi16.
     */
    private static ServiceCompatImpl impl;
    
    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            impl = new ServiceCompatApi19();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            impl = new ServiceCompatApi16();
        } else {
            // Below SDK 16 the base implementation leaves getProxy returning null.
            impl = new ServiceCompatBase();
        }
    }
    
    
    private final Object proxy;
    
    public ServiceCompatProxy() {
        // createProxy receives this before any subclass constructor body runs; the callbacks only
        // use it later, when they are invoked.
        proxy = impl.createProxy(this);
    }
    
    /**
     * Wraps an already-built provider object as is, bypassing impl.
     */
    public ServiceCompatProxy(Object proxy) {
        this.proxy = proxy;
    }

    public Object getProxy() {
        return proxy;
    }
    
    /**
     * Override to supply the node for a virtual child id; null means there is no such node.
     */
    public AccessibilityNodeInfoCompat getChildItem(int id) {
        return null;
    }
    
    public boolean handleCommand(int id, int action, Bundle arguments) {
        return false;
    }
    
    /**
     * Override to return the children matching a text search; null means no matches.
     */
    public List<AccessibilityNodeInfoCompat> loadChildren(String text, int id) {
        return null;
    }
}
