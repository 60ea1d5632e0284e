/*
 * Holds the SDK's analytics observers and broadcasts EventMessages to them. The lazily created
 * singleton registers the AppsFlyer, Velvonex and Google observers, plus a KaKao observer when
 * that class can be loaded. afTrackEvent and uploadRoleInfo fill a shared data map, wrap it in a
 * message and notify the observers synchronously. Each observer then picks the codes and tags it
 * handles.
 */
package com.velvonex.sdk.observer;

import android.util.ArrayMap;

import com.velvonex.sdk.base.AccountManager;
import com.velvonex.sdk.bean.RoleInfo;
import com.velvonex.sdk.iapi.common.IObservable;
import com.velvonex.sdk.iapi.common.IObserver;
import com.velvonex.sdk.pay.PayManager;
import com.velvonex.sdk.utils.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Observers are notified in registration order. That order lets AppsFlyerObserver store its UID on
 * message 1 before VelvonexStatisticsObserver reads it.
 */
public class ObserverManager implements IObservable {
    /**
     * The list is static, yet each constructor call creates it, so a new instance after
     * deleteObservers starts with a fresh list.
     */
    private static List<IObserver> mObservers;
    private static ObserverManager instance;
    /**
     * One map serves every afTrackEvent and uploadRoleInfo call and is cleared at the start of
     * each, so observers must read message.obj during update and not keep it.
     */
    private Map<String, Object> data;

    private ObserverManager() {
        mObservers = new ArrayList<>();
        data = new ArrayMap<>();
        addObserver(new AppsFlyerObserver());
        addObserver(new VelvonexStatisticsObserver());
        addObserver(new GoogleAnalyticsObserver());
        try {
            // Any failure to load or instantiate the class, including a class that does not
            // implement IObserver, is swallowed, and that observer is not registered.
            addObserver((IObserver) Class.forName("com.velvonex.sdk.observer.KaKaoObserver").newInstance());
        } catch (Exception e) {
            // the KaKao observer is optional
        }

    }

    public static ObserverManager getInstance() {
        if (instance == null)
            instance = new ObserverManager();
        return instance;

    }

    @Override
    public void addObserver(IObserver o) {
        if (o == null) {
            throw new NullPointerException("observer == null");
        }
        synchronized (this) {
            // Duplicates are ignored, so a given observer is notified at most once per message.
            if (!mObservers.contains(o)) {
                mObservers.add(o);
            }
        }
    }

    @Override
    public void deleteObserver(IObserver o) {
        mObservers.remove(o);
    }

    @Override
    public void deleteObservers() {
        // The singleton is dropped as well, so the next getInstance call builds a new manager with
        // the default observers again.
        mObservers.clear();
        mObservers = null;
        instance = null;
    }

    @Override
    public void notifyObservers() {
        notifyObservers(null);
    }

    @Override
    public void notifyObservers(EventMessage message) {
        IObserver[] arrays;
        // Observers are copied under the lock and called outside it, so an add or remove during a
        // broadcast affects only later messages.
        synchronized (this) {
            int size = mObservers.size();
            arrays = new IObserver[size];
            mObservers.toArray(arrays);
        }
        for (int i = 0; i < arrays.length; i++) {
            arrays[i].update(this, message);
        }
    }

    public void afTrackEvent(String eventName) {
        data.clear();
        EventMessage message = new EventMessage();
        message.what = Constants.EventCode.ON_TRACK_EVENT;
        data.put("event_name", eventName);
        // COMMON passes the tag filter in every observer that checks one.
        data.put("event_tag", Constants.EventTag.COMMON);
        message.obj = data;
        notifyObservers(message);
    }

    public void uploadRoleInfo(int eventType, RoleInfo roleInfo) {
        data.clear();
        // The role is saved on the account before the event code is checked, so it is stored even
        // for an unknown code, which sends no message.
        AccountManager.newInstance().setRoleInfo(roleInfo);
        EventMessage message = new EventMessage();
        data.put("role_info", roleInfo);
        message.obj = data;
        switch (eventType) {
            case Constants.EventCode.ON_ENTER_SERVER:
                message.what = Constants.EventCode.ON_ENTER_SERVER;
                getInstance().notifyObservers(message);
                // rePay runs only after every observer has handled the enter-server message.
                PayManager.getInstance().rePay();
                break;
            case Constants.EventCode.ON_ROLE_CREATE:
                message.what = Constants.EventCode.ON_ROLE_CREATE;
                getInstance().notifyObservers(message);
                break;
            case Constants.EventCode.ON_ROLE_UPDATE:
                message.what = Constants.EventCode.ON_ROLE_UPDATE;
                getInstance().notifyObservers(message);
                break;
            default:
                break;
        }
    }
}
