/*
 * Builds the tracking messages for SDK start-up, login, payment, popup and heartbeat events, and
 * for device and emulator reports. Each public method fills a fresh JSONObject with an action and
 * a module. The action always equals the event name. The method then adds its own fields, hands
 * the object to the shared EventBean through putCustomField, and wraps EventBean's common map in
 * an EventMessage via buildEventMessage. Every message refers to that one map rather than to a
 * copy, so the next event built replaces its custom_field, time and uid. A message should
 * therefore be consumed before another is built.
 */
package com.velvonex.sdk.afevent;

import android.util.ArrayMap;

import com.velvonex.sdk.base.AccountManager;
import com.velvonex.sdk.bean.PayInfo;
import com.velvonex.sdk.common.DeviceInfo;
import com.velvonex.sdk.observer.EventMessage;
import com.velvonex.sdk.utils.Constants;
import com.velvonex.sdk.utils.DeviceUtil;
import com.velvonex.sdk.utils.EmuCheckUtil;

import java.util.Map;

import org.json.JSONObject;

public class AfActionUtils {

	/**
	 * Created on the first getInstance call and returned on every later call; the class holds no
	 * other state, so all event-specific data lives in the shared EventBean map.
	 */
	private static AfActionUtils mInstance;

	public static AfActionUtils getInstance() {
		if (mInstance == null) {
			mInstance = new AfActionUtils();
		}
		return mInstance;
	}

	/**
	 * Shapes the map that the ON_TRACK_EVENT handler receives: event_name carries the name,
	 * event_value is the passed map itself, and event_tag marks it with the APPSFLYER tag. Every
	 * caller passes EventBean's one shared map, so the name is the only part here that belongs to
	 * this call alone.
	 */
	private EventMessage buildEventMessage(String eventName, Map<String, Object> apiEventData) {
		EventMessage message = new EventMessage();
		message.what = Constants.EventCode.ON_TRACK_EVENT;
		Map<String, Object> afEventData = new ArrayMap<String, Object>();
		afEventData.put("event_name", eventName);
		afEventData.put("event_value", apiEventData);
		afEventData.put("event_tag", Constants.EventTag.APPSFLYER);
		message.obj = afEventData;
		return message;
	}


	/**
	 * Reports each emulator probe under its own key next to the mayOnEmulator result, so the
	 * receiver can see which individual check was true rather than a single verdict.
	 */
	public EventMessage checkMonitor() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("action", "hwsdk_simulator");
			jsonObject.put("module", "privacy_information");
			jsonObject.put("simulator", EmuCheckUtil.mayOnEmulator());
			jsonObject.put("simulator_features_qemu", EmuCheckUtil.isEmulatorFromQemuFeatures());
			jsonObject.put("simulator_sensors", EmuCheckUtil.notHasLightSensorManager());
			jsonObject.put("simulator_cpu", EmuCheckUtil.checkIsNotRealPhone());
			jsonObject.put("simulator_process_qemu", EmuCheckUtil.isRunningInEmualtor());
			// True when an eth0 interface is found, as on emulators.
			jsonObject.put("simulator_eth0", EmuCheckUtil.hasEth0Interface());
			EventBean.getInstance().putCustomField(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return buildEventMessage("hwsdk_simulator", EventBean.getInstance().getEventData());
	}

	/**
	 * Gathers build identifiers, memory and disk figures, the default input method and browser,
	 * sensor and microphone support, and advertising ids into one hwsdk_android_ext event.
	 */
	public EventMessage getPhoneInfo() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("action", "hwsdk_android_ext");
			jsonObject.put("module", "privacy_information");
			jsonObject.put("board", DeviceUtil.getBoard());
			jsonObject.put("build_id", DeviceUtil.getBuildId());
			jsonObject.put("finger", DeviceUtil.getFinger());
			jsonObject.put("display", DeviceUtil.getDisplay());
			jsonObject.put("radio", DeviceUtil.getRadio());
			jsonObject.put("android_id", DeviceUtil.getAndroidId());

			jsonObject.put("simulator", EmuCheckUtil.mayOnEmulator());
			jsonObject.put("ram", DeviceUtil.getTotalMemory());
			jsonObject.put("free", DeviceUtil.getAvailMemory());
			jsonObject.put("input", DeviceUtil.getDefaultInputMethod());
			jsonObject.put("browser", DeviceUtil.getDefaultBrowser());
			jsonObject.put("magnetic", DeviceUtil.isSupportMagnetic());
			jsonObject.put("gyroscope", DeviceUtil.isSupportGyroscope());
			jsonObject.put("microphone", DeviceUtil.isSupportMicrophone());
			// oaid is always sent as the empty string; gaid below is the only advertising id this
			// event fills in.
			jsonObject.put("oaid", "");
			jsonObject.put("gaid", DeviceInfo.getInstance().getGoogleAdId());

			jsonObject.put("product", DeviceUtil.getProduct());
			jsonObject.put("device", DeviceUtil.getDevice());

			jsonObject.put("total_disk", DeviceUtil.getTotalInternalMemory());
			jsonObject.put("free_disk", DeviceUtil.getAvailableInternalMemory());
			EventBean.getInstance().putCustomField(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return buildEventMessage("hwsdk_android_ext", EventBean.getInstance().getEventData());
	}


	/**
	 * fail_detail is always empty here even when isSuccess is false, so this event records only
	 * whether init succeeded, never why it failed.
	 */
	public EventMessage initResult(boolean isSuccess) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("action", "hwsdk_init_result");
			jsonObject.put("module", "hwsdk_login");
			jsonObject.put("fail_detail", "");
			jsonObject.put("result", isSuccess);
			EventBean.getInstance().putCustomField(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return buildEventMessage("hwsdk_init_result", EventBean.getInstance().getEventData());
	}

	public EventMessage invokeLoginUI() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("action", "hwsdk_game_login");
			jsonObject.put("module", "hwsdk_login");
			EventBean.getInstance().putCustomField(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return buildEventMessage("hwsdk_game_login", EventBean.getInstance().getEventData());
	}

	public EventMessage invokeProtocolUI() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("action", "hwsdk_agreement_show");
			jsonObject.put("module", "hwsdk_login");
			EventBean.getInstance().putCustomField(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return buildEventMessage("hwsdk_agreement_show", EventBean.getInstance().getEventData());
	}

	public EventMessage showLoginIndexUI() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("action", "hwsdk_login_show");
			jsonObject.put("module", "hwsdk_login");
			EventBean.getInstance().putCustomField(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return buildEventMessage("hwsdk_login_show", EventBean.getInstance().getEventData());
	}

	/**
	 * clickType and page are passed through as given, with no range check, so their meaning is set
	 * entirely by the callers.
	 */
	public EventMessage onClickProtocolButton(int clickType, int page) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("action", "hwsdk_agreement_click");
			jsonObject.put("module", "hwsdk_login");
			jsonObject.put("click_type", clickType);
			jsonObject.put("page", page);
			EventBean.getInstance().putCustomField(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return buildEventMessage("hwsdk_agreement_click", EventBean.getInstance().getEventData());
	}

	public EventMessage onLoginButtonClick(int clickType) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("action", "hwsdk_login_click");
			jsonObject.put("module", "hwsdk_login");
			jsonObject.put("click_type", clickType);
			EventBean.getInstance().putCustomField(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return buildEventMessage("hwsdk_login_click", EventBean.getInstance().getEventData());
	}

	public EventMessage onLoginRequest(int loginType) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("action", "hwsdk_login_request");
			jsonObject.put("module", "hwsdk_login");
			jsonObject.put("login_type", loginType);
			EventBean.getInstance().putCustomField(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return buildEventMessage("hwsdk_login_request", EventBean.getInstance().getEventData());
	}

	/**
	 * message goes into fail_detail whatever isSuccess is, so a caller reporting success may still
	 * put text there.
	 */
	public EventMessage onLoginFinish(int loginType, boolean isSuccess, String message) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("action", "hwsdk_login_result");
			jsonObject.put("module", "hwsdk_login");
			jsonObject.put("login_type", loginType);
			jsonObject.put("result", isSuccess);
			jsonObject.put("fail_detail", message);
			EventBean.getInstance().putCustomField(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return buildEventMessage("hwsdk_login_result", EventBean.getInstance().getEventData());
	}

	public EventMessage onLoginCallback() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("action", "hwsdk_game_enter");
			jsonObject.put("module", "hwsdk_login");
			EventBean.getInstance().putCustomField(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return buildEventMessage("hwsdk_game_enter", EventBean.getInstance().getEventData());
	}

	public EventMessage onLogoutCallback(int type) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("action", "hwsdk_logout_result");
			jsonObject.put("module", "hwsdk_login");
			jsonObject.put("logout_type", type);
			EventBean.getInstance().putCustomField(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return buildEventMessage("hwsdk_logout_result", EventBean.getInstance().getEventData());
	}

	/**
	 * Role and server ids are read from AccountManager at call time; if getRoleInfo or payInfo is
	 * null, the exception is caught and the returned message keeps the previous event's
	 * custom_field. pay_scene comes from the caller here, unlike onRequestOrder.
	 */
	public EventMessage onPayStart(PayInfo payInfo, int payScene) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("action", "hwsdk_game_order");
			jsonObject.put("module", "hwsdk_pay");
			jsonObject.put("role_id", AccountManager.newInstance().getRoleInfo().getRoleId());
			jsonObject.put("server_id", AccountManager.newInstance().getRoleInfo().getServerId());
			jsonObject.put("game_order_id", payInfo.getOrderId());
			jsonObject.put("product_id", payInfo.getVelvonexProductId());
			jsonObject.put("pay_scene", payScene);
			EventBean.getInstance().putCustomField(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return buildEventMessage("hwsdk_game_order", EventBean.getInstance().getEventData());
	}

	/**
	 * Same fields as onPayStart, but pay_scene is fixed at 1 instead of taken from the caller.
	 */
	public EventMessage onRequestOrder(PayInfo payInfo) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("action", "hwsdk_order_request");
			jsonObject.put("module", "hwsdk_pay");
			jsonObject.put("role_id", AccountManager.newInstance().getRoleInfo().getRoleId());
			jsonObject.put("server_id", AccountManager.newInstance().getRoleInfo().getServerId());
			jsonObject.put("game_order_id", payInfo.getOrderId());
			jsonObject.put("product_id", payInfo.getVelvonexProductId());
			jsonObject.put("pay_scene", 1);
			EventBean.getInstance().putCustomField(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return buildEventMessage("hwsdk_order_request", EventBean.getInstance().getEventData());
	}

	/**
	 * orderId goes under hwsdk_order_id, a different key from the game_order_id used by the two
	 * order events above. result is the int passed in, not a boolean as in onLoginFinish.
	 */
	public EventMessage onReceiveOrder(String orderId, int isSuccess, String message) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("action", "hwsdk_order_result");
			jsonObject.put("module", "hwsdk_pay");
			jsonObject.put("hwsdk_order_id", orderId);
			jsonObject.put("result", isSuccess);
			jsonObject.put("fail_detail", message);
			EventBean.getInstance().putCustomField(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return buildEventMessage("hwsdk_order_result", EventBean.getInstance().getEventData());
	}

	/**
	 * Carries only action and module; the refreshed time in center is what separates repeated
	 * shows.
	 */
	public EventMessage onPayPageShow() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("action", "hwsdk_pay_show");
			jsonObject.put("module", "hwsdk_pay");
			EventBean.getInstance().putCustomField(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return buildEventMessage("hwsdk_pay_show", EventBean.getInstance().getEventData());
	}

	/**
	 * amount stays the string the caller gave, so no parsing or rounding happens here; pay_scene
	 * is fixed at 1.
	 */
	public EventMessage onClientPayRequest(int payment, String orderId, String amount, String currency) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("action", "hwsdk_pay_request");
			jsonObject.put("module", "hwsdk_pay");
			jsonObject.put("payment", payment);
			jsonObject.put("hwsdk_order_id", orderId);
			jsonObject.put("pay_amount", amount);
			jsonObject.put("currency_code", currency);
			jsonObject.put("pay_scene", 1);
			EventBean.getInstance().putCustomField(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return buildEventMessage("hwsdk_pay_request", EventBean.getInstance().getEventData());
	}

	/**
	 * result is passed as an int and desc goes into fail_detail unchanged, matching the shape of
	 * onReceiveOrder.
	 */
	public EventMessage onClientPayFinish(int payment, String orderId, int result, String desc) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("action", "hwsdk_pay_result");
			jsonObject.put("module", "hwsdk_pay");
			jsonObject.put("payment", payment);
			jsonObject.put("hwsdk_order_id", orderId);
			jsonObject.put("result", result);
			jsonObject.put("fail_detail", desc);
			EventBean.getInstance().putCustomField(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return buildEventMessage("hwsdk_pay_result", EventBean.getInstance().getEventData());
	}

	/**
	 * order_type comes from the caller here, while onConfirmOrderFinish always sends 1.
	 */
	public EventMessage onConfirmOrder(int payment, int orderType, String orderId) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("action", "hwsdk_payresult_request");
			jsonObject.put("module", "hwsdk_pay");
			jsonObject.put("payment", payment);
			jsonObject.put("order_type", orderType);
			jsonObject.put("hwsdk_order_id", orderId);
			EventBean.getInstance().putCustomField(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return buildEventMessage("hwsdk_payresult_request", EventBean.getInstance().getEventData());
	}

	public EventMessage onConfirmOrderFinish(int payment, String orderId, int result, String desc) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("action", "hwsdk_payresult_result");
			jsonObject.put("module", "hwsdk_pay");
			jsonObject.put("payment", payment);
			jsonObject.put("result", result);
			// Fixed at 1 regardless of the orderType the matching onConfirmOrder call reported.
			jsonObject.put("order_type", 1);
			jsonObject.put("hwsdk_order_id", orderId);
			jsonObject.put("fail_detail", desc);
			EventBean.getInstance().putCustomField(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return buildEventMessage("hwsdk_payresult_result", EventBean.getInstance().getEventData());
	}


	/**
	 * title and url are sent as given; onPopupClick sends the same five fields plus element.
	 */
	public EventMessage onPopupShow(int id, int scene, int type, String title, String url) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("action", "popup_show");
			jsonObject.put("module", "hwsdk_notify");
			jsonObject.put("id", id);
			jsonObject.put("scene", scene);
			jsonObject.put("type", type);
			jsonObject.put("title", title);
			jsonObject.put("url", url);

			EventBean.getInstance().putCustomField(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return buildEventMessage("popup_show", EventBean.getInstance().getEventData());
	}

	/**
	 * element is the only field not shared with onPopupShow, so the two events can be joined on
	 * id, scene and type.
	 */
	public EventMessage onPopupClick(int element, int id, int scene, int type, String title, String url) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("action", "popup_click");
			jsonObject.put("module", "hwsdk_notify");
			jsonObject.put("element", element);
			jsonObject.put("id", id);
			jsonObject.put("scene", scene);
			jsonObject.put("type", type);
			jsonObject.put("title", title);
			jsonObject.put("url", url);

			EventBean.getInstance().putCustomField(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return buildEventMessage("popup_click", EventBean.getInstance().getEventData());
	}


	/**
	 * Carries no fields of its own; successive heartbeats differ only in the when value that
	 * putCustomField writes into center.
	 */
	public EventMessage onHeartSend() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("action", "hwsdk_heart_sent");
			jsonObject.put("module", "hwsdk_heart");
			EventBean.getInstance().putCustomField(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return buildEventMessage("hwsdk_heart_sent", EventBean.getInstance().getEventData());
	}

}
