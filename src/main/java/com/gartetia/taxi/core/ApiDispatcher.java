/*
 * Acts as the single entry point that maps each API operation to its own request class. Every
 * public method builds a fresh request object and hands it the caller's ResultCallback,
 * RequestParams and extra map, and returns nothing itself. The dispatcher keeps no fields beyond
 * its singleton instance, so calls share no state here and may be made in any order. Any required
 * sequence, such as logging in first, is left to callers and the request classes. Most methods
 * call execute; some call request, sendRequest or send instead, and two cached variants pass a
 * String in place of the extra map.
 */
package com.gartetia.taxi.core;

import com.gartetia.taxi.core.request.AgentOrderRequest2;
import com.gartetia.taxi.core.request.Alipay2Request;
import com.gartetia.taxi.core.request.AuditPartnerRequest;
import com.gartetia.taxi.core.request.AuthorizedLoginRequest;
import com.gartetia.taxi.core.request.BankInfoRequest2;
import com.gartetia.taxi.core.request.CallRequest;
import com.gartetia.taxi.core.request.CheckinRequest;
import com.gartetia.taxi.core.request2.CommentsRequest;
import com.gartetia.taxi.core.request.CountPricesRequest;
import com.gartetia.taxi.core.request.CrashLogRequest;
import com.gartetia.taxi.core.request.EditOrderRequest;
import com.gartetia.taxi.core.request.FavAddressRequest;
import com.gartetia.taxi.core.request.FavAddressRequest2;
import com.gartetia.taxi.core.request.GetRuleRequest;
import com.gartetia.taxi.core.request.GetTextRequest;
import com.gartetia.taxi.core.request.NoticeListRequest;
import com.gartetia.taxi.core.request.NoticeRequest;
import com.gartetia.taxi.core.request.OrderTrackRequest;
import com.gartetia.taxi.core.request.ParkingStationRequest;
import com.gartetia.taxi.core.request.PartnerAccountRequest;
import com.gartetia.taxi.core.request.PartnerDjfRequest;
import com.gartetia.taxi.core.request.PartnerDocsRequest;
import com.gartetia.taxi.core.request.PartnerIncomeRequest;
import com.gartetia.taxi.core.request.PartnerOrderListRequest;
import com.gartetia.taxi.core.request.PartnerOrderRequest;
import com.gartetia.taxi.core.request.PartnerRecordRequest;
import com.gartetia.taxi.core.request.QrParseRequest;
import com.gartetia.taxi.core.request.RecommendPartnerRequest;
import com.gartetia.taxi.core.request.RecommendUserRequest;
import com.gartetia.taxi.core.request.RefundRequest;
import com.gartetia.taxi.core.request.ReportLocationRequest;
import com.gartetia.taxi.core.request.SafeBackRequest;
import com.gartetia.taxi.core.request.TgIncomeRequest;
import com.gartetia.taxi.core.request.ThirdApksRequest;
import com.gartetia.taxi.core.request.ThrowOrderRequest;
import com.gartetia.taxi.core.request.TuiguangRequest;
import com.gartetia.taxi.core.request.UnionPayRequest;
import com.gartetia.taxi.core.request.UpStatusRequest;
import com.gartetia.taxi.core.request.UpdateCheckRequest;
import com.gartetia.taxi.core.request.UserRequest;
import com.gartetia.taxi.core.request.VerifyOrder2Request;
import com.gartetia.taxi.core.request.WithdrawRequest;
import com.gartetia.taxi.core.request.WxPayAppRequest;
import com.gartetia.taxi.core.request.XdmRequest;
import com.gartetia.taxi.core.request2.AddOrderRequest;
import com.gartetia.taxi.core.request2.CancelOrderRequest;
import com.gartetia.taxi.core.request2.ChangePasswordRequest;
import com.gartetia.taxi.core.request2.CheckOrderRequest;
import com.gartetia.taxi.core.request2.ConfigRequest;
import com.gartetia.taxi.core.request2.CopyOrderRequest;
import com.gartetia.taxi.core.request.extra.CouponListRequest;
import com.gartetia.taxi.core.request2.FamilyRequest;
import com.gartetia.taxi.core.request2.GrabOrderRequest;
import com.gartetia.taxi.core.request2.HotMapRequest;
import com.gartetia.taxi.core.request2.LogoutRequest;
import com.gartetia.taxi.core.request2.NearbyPickupRequest;
import com.gartetia.taxi.core.request2.NearbyTaxiRequest;
import com.gartetia.taxi.core.request2.OrderCouponRequest;
import com.gartetia.taxi.core.request.OrderPriceRequest;
import com.gartetia.taxi.core.request2.PartnerConfigRequest;
import com.gartetia.taxi.core.request2.PartnerInfoRequest;
import com.gartetia.taxi.core.request2.PartnerLoginRequest;
import com.gartetia.taxi.core.request2.PartnerLoginRequest2;
import com.gartetia.taxi.core.request2.PartnerPasswordRequest;
import com.gartetia.taxi.core.request2.PartnerStatusRequest;
import com.gartetia.taxi.core.request2.PartnerTaskRequest;
import com.gartetia.taxi.core.request2.PartnerViewListRequest;
import com.gartetia.taxi.core.request2.PartnerViewOrderRequest;
import com.gartetia.taxi.core.request2.PriceRequest;
import com.gartetia.taxi.core.request2.PushCancelRequest;
import com.gartetia.taxi.core.request2.PushGrabRequest;
import com.gartetia.taxi.core.request2.PushReceiveRequest;
import com.gartetia.taxi.core.request2.QueryOrderRequest;
import com.gartetia.taxi.core.request2.RealTrackRequest;
import com.gartetia.taxi.core.request2.SyncFamilyRequest;
import com.gartetia.taxi.core.request2.TextRequest;
import com.gartetia.taxi.core.request2.TimeRequest;
import com.gartetia.taxi.core.request2.UpdateOrderRequest;
import com.gartetia.taxi.core.request2.UserCancelOrderRequest;
import com.gartetia.taxi.core.request.extra.UserInfoRequest;
import com.gartetia.taxi.core.request2.UserViewRequest;

import java.util.HashMap;

/**
 * Arguments are forwarded exactly as received, with no null checks and no copying of the map in
 * this class, so a null callback or map reaches the request object unchanged.
 */
public class ApiDispatcher {

	/**
	 * Created eagerly when the class initializes, so getInstance never returns null and needs no
	 * locking.
	 */
	private static final ApiDispatcher instance = new ApiDispatcher();

	/**
	 * Returns the same object on every call, so holding the reference or calling again is
	 * equivalent.
	 */
	public static ApiDispatcher getInstance() {
		return instance;
	}

	/**
	 * A new PartnerLoginRequest per call means two logins in flight share no request object here.
	 */
	public void partnerLogin(final ResultCallback cb, final RequestParams p, final HashMap<String, String> a) {
		PartnerLoginRequest req = new PartnerLoginRequest();
		req.execute(cb, p, a);
	}

	/**
	 * Differs from partnerLogin only in the class, PartnerLoginRequest2; the execute call and
	 * arguments are the same.
	 */
	public void partnerLogin2(final ResultCallback cb, final RequestParams p, final HashMap<String, String> a) {
		PartnerLoginRequest2 req = new PartnerLoginRequest2();
		req.execute(cb, p, a);
	}

	/**
	 * Since this method is void, any outcome from SafeBackRequest can only reach the caller
	 * through cb.
	 */
	public void safeBack(final ResultCallback cb, final RequestParams p, final HashMap<String, String> a) {
		SafeBackRequest req = new SafeBackRequest();
		req.execute(cb, p, a);
	}

	/**
	 * Forwards to PartnerStatusRequest.execute, in the request2 package.
	 */
	public void partnerStatus(final ResultCallback cb, final RequestParams p, final HashMap<String, String> a) {
		PartnerStatusRequest req = new PartnerStatusRequest();
		req.execute(cb, p, a);
	}

	/**
	 * Uses PartnerViewListRequest, a different class from the one partnerViewOrder uses for a
	 * single item.
	 */
	public void partnerViewList(final ResultCallback cb, final RequestParams p, final HashMap<String, String> a) {
		PartnerViewListRequest req = new PartnerViewListRequest();
		req.execute(cb, p, a);
	}

	/**
	 * Uses PartnerViewOrderRequest; see partnerViewList for the list counterpart.
	 */
	public void partnerViewOrder(final ResultCallback cb, final RequestParams p, final HashMap<String, String> a) {
		PartnerViewOrderRequest req = new PartnerViewOrderRequest();
		req.execute(cb, p, a);
	}

	/**
	 * Plain pass-through to PartnerDjfRequest.execute.
	 */
	public void partnerDjf(final ResultCallback cb, final RequestParams p, final HashMap<String, String> a) {
		PartnerDjfRequest req = new PartnerDjfRequest();
		req.execute(cb, p, a);
	}

	/**
	 * Plain pass-through to PartnerTaskRequest.execute.
	 */
	public void partnerTask(final ResultCallback cb, final RequestParams p, final HashMap<String, String> a) {
		PartnerTaskRequest req = new PartnerTaskRequest();
		req.execute(cb, p, a);
	}

	/**
	 * PriceRequest comes from request2; countPrices and orderPrice each use a different class.
	 */
	public void price(final ResultCallback cb, final RequestParams p, final HashMap<String, String> a) {
		PriceRequest req = new PriceRequest();
		req.execute(cb, p, a);
	}

	/**
	 * Calls request rather than execute, as pushGrab, pushReceive and config also do; all three
	 * push classes come from request2.
	 */
	public void pushCancel(final ResultCallback cb, final RequestParams p, final HashMap<String, String> a) {
		PushCancelRequest req = new PushCancelRequest();
		req.request(cb, p, a);
	}

	/**
	 * Uses PushGrabRequest.request, which is a separate class and entry method from grabOrder's
	 * GrabOrderRequest.execute.
	 */
	public void pushGrab(final ResultCallback cb, final RequestParams p, final HashMap<String, String> a) {
		PushGrabRequest req = new PushGrabRequest();
		req.request(cb, p, a);
	}

	/**
	 * Uses request, the same entry method as the other two push methods.
	 */
	public void pushReceive(final ResultCallback cb, final RequestParams p, final HashMap<String, String> a) {
		PushReceiveRequest req = new PushReceiveRequest();
		req.request(cb, p, a);
	}

	/**
	 * QueryOrderRequest is distinct from the classes behind checkOrder and verifyOrder2.
	 */
	public void queryOrder(final ResultCallback cb, final RequestParams p, final HashMap<String, String> a) {
		QueryOrderRequest req = new QueryOrderRequest();
		req.execute(cb, p, a);
	}

	/**
	 * RealTrackRequest comes from request2, while orderTrack uses OrderTrackRequest from the
	 * request package.
	 */
	public void realTrack(final ResultCallback cb, final RequestParams p, final HashMap<String, String> a) {
		RealTrackRequest req = new RealTrackRequest();
		req.execute(cb, p, a);
	}

	/**
	 * SyncFamilyRequest is a separate class from the FamilyRequest used by family.
	 */
	public void syncFamily(final ResultCallback cb, final RequestParams p, final HashMap<String, String> a) {
		SyncFamilyRequest req = new SyncFamilyRequest();
		req.execute(cb, p, a);
	}

	/**
	 * Plain pass-through to TgIncomeRequest.execute.
	 */
	public void tgIncome(final ResultCallback cb, final RequestParams p, final HashMap<String, String> a) {
		TgIncomeRequest req = new TgIncomeRequest();
		req.execute(cb, p, a);
	}

	/**
	 * Plain pass-through to WithdrawRequest.execute.
	 */
	public void withdraw(final ResultCallback cb, final RequestParams p, final HashMap<String, String> a) {
		WithdrawRequest req = new WithdrawRequest();
		req.execute(cb, p, a);
	}

	/**
	 * UpdateOrderRequest is separate from the classes behind editOrder and upStatus.
	 */
	public void updateOrder(final ResultCallback cb, final RequestParams p, final HashMap<String, String> a) {
		UpdateOrderRequest req = new UpdateOrderRequest();
		req.execute(cb, p, a);
	}

	/**
	 * UserCancelOrderRequest differs from the CancelOrderRequest that cancelOrder uses.
	 */
	public void userCancelOrder(final ResultCallback cb, final RequestParams p, final HashMap<String, String> a) {
		UserCancelOrderRequest req = new UserCancelOrderRequest();
		req.execute(cb, p, a);
	}

	/**
	 * Plain pass-through to UpStatusRequest.execute.
	 */
	public void upStatus(final ResultCallback cb, final RequestParams p, final HashMap<String, String> a) {
		UpStatusRequest req = new UpStatusRequest();
		req.execute(cb, p, a);
	}

	/**
	 * EditOrderRequest comes from the request package, while UpdateOrderRequest comes from
	 * request2.
	 */
	public void editOrder(final ResultCallback cb, final RequestParams p, final HashMap<String, String> a) {
		EditOrderRequest req = new EditOrderRequest();
		req.execute(cb, p, a);
	}

	/**
	 * Plain pass-through to GetRuleRequest.execute.
	 */
	public void getRule(final ResultCallback cb, final RequestParams p, final HashMap<String, String> a) {
		GetRuleRequest req = new GetRuleRequest();
		req.execute(cb, p, a);
	}

	/**
	 * Plain pass-through to TuiguangRequest.execute.
	 */
	public void tuiguang(final ResultCallback cb, final RequestParams p, final HashMap<String, String> a) {
		TuiguangRequest req = new TuiguangRequest();
		req.execute(cb, p, a);
	}

	/**
	 * GetTextRequest is a different class from the TextRequest used by text and textCached.
	 */
	public void getText(final ResultCallback cb, final RequestParams p, final HashMap<String, String> a) {
		GetTextRequest req = new GetTextRequest();
		req.execute(cb, p, a);
	}

	/**
	 * Calls sendRequest, which is also the entry method for unionPay, notice, auditPartner,
	 * authorizedLogin and xdm.
	 */
	public void wxPayApp(final ResultCallback cb, final RequestParams p, final HashMap<String, String> a) {
		WxPayAppRequest req = new WxPayAppRequest();
		req.sendRequest(cb, p, a);
	}

	/**
	 * Calls sendRequest on a new UnionPayRequest.
	 */
	public void unionPay(final ResultCallback cb, final RequestParams p, final HashMap<String, String> a) {
		UnionPayRequest req = new UnionPayRequest();
		req.sendRequest(cb, p, a);
	}

	/**
	 * Calls send, an entry method shared only with alipay2 and bankInfo2.
	 */
	public void agentOrder2(final ResultCallback cb, final RequestParams p, final HashMap<String, String> a) {
		AgentOrderRequest2 req = new AgentOrderRequest2();
		req.send(cb, p, a);
	}

	/**
	 * NearbyPickupRequest is separate from the NearbyTaxiRequest used by nearbyTaxi.
	 */
	public void nearbyPickup(final ResultCallback cb, final RequestParams param, final HashMap<String, String> extra) {
		NearbyPickupRequest req = new NearbyPickupRequest();
		req.execute(cb, param, extra);
	}

	/**
	 * Calls send, like agentOrder2 and bankInfo2.
	 */
	public void alipay2(final ResultCallback cb, final RequestParams param, final HashMap<String, String> extra) {
		Alipay2Request req = new Alipay2Request();
		req.send(cb, param, extra);
	}

	/**
	 * Plain pass-through to UserViewRequest.execute.
	 */
	public void userView(final ResultCallback cb, final RequestParams param, final HashMap<String, String> extra) {
		UserViewRequest req = new UserViewRequest();
		req.execute(cb, param, extra);
	}

	/**
	 * Plain pass-through to CallRequest.execute.
	 */
	public void call(final ResultCallback cb, final RequestParams p, final HashMap<String, String> a) {
		CallRequest req = new CallRequest();
		req.execute(cb, p, a);
	}

	/**
	 * Calls sendRequest, whereas noticeList reaches NoticeListRequest through execute.
	 */
	public void notice(final ResultCallback cb, final RequestParams param, final HashMap<String, String> extra) {
		NoticeRequest req = new NoticeRequest();
		req.sendRequest(cb, param, extra);
	}

	/**
	 * CountPricesRequest is one of three price-related classes here, alongside PriceRequest and
	 * OrderPriceRequest.
	 */
	public void countPrices(final ResultCallback cb, final RequestParams p, final HashMap<String, String> a) {
		CountPricesRequest req = new CountPricesRequest();
		req.execute(cb, p, a);
	}

	/**
	 * Uses execute, unlike notice, which calls sendRequest.
	 */
	public void noticeList(final ResultCallback cb, final RequestParams param, final HashMap<String, String> extra) {
		NoticeListRequest req = new NoticeListRequest();
		req.execute(cb, param, extra);
	}

	/**
	 * Plain pass-through to CrashLogRequest.execute.
	 */
	public void crashLog(final ResultCallback cb, final RequestParams p, final HashMap<String, String> a) {
		CrashLogRequest req = new CrashLogRequest();
		req.execute(cb, p, a);
	}

	/**
	 * OrderCouponRequest differs from the CouponListRequest used by couponList.
	 */
	public void orderCoupon(final ResultCallback cb, final RequestParams param, final HashMap<String, String> extra) {
		OrderCouponRequest req = new OrderCouponRequest();
		req.execute(cb, param, extra);
	}

	/**
	 * Plain pass-through to AddOrderRequest.execute, in request2.
	 */
	public void addOrder(final ResultCallback cb, final RequestParams param, final HashMap<String, String> extra) {
		AddOrderRequest req = new AddOrderRequest();
		req.execute(cb, param, extra);
	}

	/**
	 * OrderTrackRequest comes from the request package; realTrack uses a request2 class.
	 */
	public void orderTrack(final ResultCallback cb, final RequestParams param, final HashMap<String, String> extra) {
		OrderTrackRequest req = new OrderTrackRequest();
		req.execute(cb, param, extra);
	}

	/**
	 * Calls send, like agentOrder2 and alipay2.
	 */
	public void bankInfo2(final ResultCallback cb, final RequestParams p, final HashMap<String, String> a) {
		BankInfoRequest2 req = new BankInfoRequest2();
		req.send(cb, p, a);
	}

	/**
	 * Plain pass-through to ParkingStationRequest.execute.
	 */
	public void parkingStation(final ResultCallback cb, final RequestParams param, final HashMap<String, String> extra) {
		ParkingStationRequest req = new ParkingStationRequest();
		req.execute(cb, param, extra);
	}

	/**
	 * CancelOrderRequest is not the class userCancelOrder uses.
	 */
	public void cancelOrder(final ResultCallback cb, final RequestParams param, final HashMap<String, String> extra) {
		CancelOrderRequest req = new CancelOrderRequest();
		req.execute(cb, param, extra);
	}

	/**
	 * Plain pass-through to PartnerDocsRequest.execute.
	 */
	public void partnerDocs(final ResultCallback cb, final RequestParams param, final HashMap<String, String> extra) {
		PartnerDocsRequest req = new PartnerDocsRequest();
		req.execute(cb, param, extra);
	}

	/**
	 * ChangePasswordRequest is separate from the PartnerPasswordRequest behind partnerPassword.
	 */
	public void changePassword(final ResultCallback cb, final RequestParams param, final HashMap<String, String> extra) {
		ChangePasswordRequest req = new ChangePasswordRequest();
		req.execute(cb, param, extra);
	}

	/**
	 * PartnerOrderRequest differs from the classes behind partnerOrderList and partnerViewOrder.
	 */
	public void partnerOrder(final ResultCallback cb, final RequestParams param, final HashMap<String, String> extra) {
		PartnerOrderRequest req = new PartnerOrderRequest();
		req.execute(cb, param, extra);
	}

	/**
	 * CheckOrderRequest is distinct from QueryOrderRequest and VerifyOrder2Request.
	 */
	public void checkOrder(final ResultCallback cb, final RequestParams param, final HashMap<String, String> extra) {
		CheckOrderRequest req = new CheckOrderRequest();
		req.execute(cb, param, extra);
	}

	/**
	 * Plain pass-through to PartnerOrderListRequest.execute.
	 */
	public void partnerOrderList(final ResultCallback cb, final RequestParams param, final HashMap<String, String> extra) {
		PartnerOrderListRequest req = new PartnerOrderListRequest();
		req.execute(cb, param, extra);
	}

	/**
	 * Calls ConfigRequest.request; configCached reaches the same class through dispatchCached with
	 * a String argument.
	 */
	public void config(final ResultCallback cb, final RequestParams p, final HashMap<String, String> a) {
		ConfigRequest req = new ConfigRequest();
		req.request(cb, p, a);
	}

	/**
	 * Plain pass-through to PartnerAccountRequest.execute.
	 */
	public void partnerAccount(final ResultCallback cb, final RequestParams param, final HashMap<String, String> extra) {
		PartnerAccountRequest req = new PartnerAccountRequest();
		req.execute(cb, param, extra);
	}

	/**
	 * Takes a String instead of the extra map and passes it to dispatchCached on a new
	 * ConfigRequest; this dispatcher holds no cache of its own.
	 */
	public void configCached(final ResultCallback cb, final RequestParams p, final String a) {
		ConfigRequest req = new ConfigRequest();
		req.dispatchCached(cb, p, a);
	}

	/**
	 * RecommendUserRequest is separate from the RecommendPartnerRequest used by recommendPartner.
	 */
	public void recommendUser(final ResultCallback cb, final RequestParams param, final HashMap<String, String> extra) {
		RecommendUserRequest req = new RecommendUserRequest();
		req.execute(cb, param, extra);
	}

	/**
	 * Plain pass-through to CopyOrderRequest.execute.
	 */
	public void copyOrder(final ResultCallback cb, final RequestParams param, final HashMap<String, String> extra) {
		CopyOrderRequest req = new CopyOrderRequest();
		req.execute(cb, param, extra);
	}

	/**
	 * Plain pass-through to ReportLocationRequest.execute.
	 */
	public void reportLocation(final ResultCallback cb, final RequestParams param, final HashMap<String, String> extra) {
		ReportLocationRequest req = new ReportLocationRequest();
		req.execute(cb, param, extra);
	}

	/**
	 * Plain pass-through to RefundRequest.execute.
	 */
	public void refund(final ResultCallback cb, final RequestParams param, final HashMap<String, String> extra) {
		RefundRequest req = new RefundRequest();
		req.execute(cb, param, extra);
	}

	/**
	 * Plain pass-through to PartnerRecordRequest.execute.
	 */
	public void partnerRecord(final ResultCallback cb, final RequestParams param, final HashMap<String, String> extra) {
		PartnerRecordRequest req = new PartnerRecordRequest();
		req.execute(cb, param, extra);
	}

	/**
	 * Plain pass-through to QrParseRequest.execute.
	 */
	public void qrParse(final ResultCallback cb, final RequestParams param, final HashMap<String, String> extra) {
		QrParseRequest req = new QrParseRequest();
		req.execute(cb, param, extra);
	}

	/**
	 * UserInfoRequest comes from the request.extra package, not from request or request2.
	 */
	public void userInfo(final ResultCallback cb, final RequestParams param, final HashMap<String, String> extra) {
		UserInfoRequest req = new UserInfoRequest();
		req.execute(cb, param, extra);
	}

	/**
	 * FamilyRequest is a different class from SyncFamilyRequest.
	 */
	public void family(final ResultCallback cb, final RequestParams param, final HashMap<String, String> extra) {
		FamilyRequest req = new FamilyRequest();
		req.execute(cb, param, extra);
	}

	/**
	 * Plain pass-through to UpdateCheckRequest.execute.
	 */
	public void updateCheck(final ResultCallback cb, final RequestParams param, final HashMap<String, String> extra) {
		UpdateCheckRequest req = new UpdateCheckRequest();
		req.execute(cb, param, extra);
	}

	/**
	 * Reaches TextRequest through execute; textCached uses the same class with a String argument.
	 */
	public void text(final ResultCallback cb, final RequestParams param, final HashMap<String, String> extra) {
		TextRequest req = new TextRequest();
		req.execute(cb, param, extra);
	}

	/**
	 * Plain pass-through to UserRequest.execute.
	 */
	public void user(final ResultCallback cb, final RequestParams param, final HashMap<String, String> extra) {
		UserRequest req = new UserRequest();
		req.execute(cb, param, extra);
	}

	/**
	 * Mirrors configCached: the String goes to TextRequest.loadFromCache instead of a map going to
	 * execute.
	 */
	public void textCached(final ResultCallback cb, final RequestParams p, final String a) {
		TextRequest req = new TextRequest();
		req.loadFromCache(cb, p, a);
	}

	/**
	 * Plain pass-through to VerifyOrder2Request.execute.
	 */
	public void verifyOrder2(final ResultCallback cb, final RequestParams param, final HashMap<String, String> extra) {
		VerifyOrder2Request req = new VerifyOrder2Request();
		req.execute(cb, param, extra);
	}

	/**
	 * Uses execute on GrabOrderRequest, unlike pushGrab, which calls request on its own class.
	 */
	public void grabOrder(final ResultCallback cb, final RequestParams param, final HashMap<String, String> extra) {
		GrabOrderRequest req = new GrabOrderRequest();
		req.execute(cb, param, extra);
	}

	/**
	 * Calls sendRequest on a new AuditPartnerRequest.
	 */
	public void auditPartner(final ResultCallback cb, final RequestParams param, final HashMap<String, String> extra) {
		AuditPartnerRequest req = new AuditPartnerRequest();
		req.sendRequest(cb, param, extra);
	}

	/**
	 * Plain pass-through to LogoutRequest.execute; this class clears no state because it holds
	 * none.
	 */
	public void logout(final ResultCallback cb, final RequestParams p, final HashMap<String, String> a) {
		LogoutRequest req = new LogoutRequest();
		req.execute(cb, p, a);
	}

	/**
	 * Calls sendRequest, unlike the two partner login methods, which call execute.
	 */
	public void authorizedLogin(final ResultCallback cb, final RequestParams param, final HashMap<String, String> extra) {
		AuthorizedLoginRequest req = new AuthorizedLoginRequest();
		req.sendRequest(cb, param, extra);
	}

	/**
	 * Plain pass-through to CheckinRequest.execute.
	 */
	public void checkin(final ResultCallback cb, final RequestParams param, final HashMap<String, String> extra) {
		CheckinRequest req = new CheckinRequest();
		req.execute(cb, param, extra);
	}

	/**
	 * Calls sendRequest on a new XdmRequest.
	 */
	public void xdm(final ResultCallback cb, final RequestParams param, final HashMap<String, String> extra) {
		XdmRequest req = new XdmRequest();
		req.sendRequest(cb, param, extra);
	}

	/**
	 * CommentsRequest is imported from request2.
	 */
	public void comments(final ResultCallback cb, final RequestParams param, final HashMap<String, String> extra) {
		CommentsRequest req = new CommentsRequest();
		req.execute(cb, param, extra);
	}

	/**
	 * CouponListRequest comes from the request.extra package.
	 */
	public void couponList(final ResultCallback cb, final RequestParams param, final HashMap<String, String> extra) {
		CouponListRequest req = new CouponListRequest();
		req.execute(cb, param, extra);
	}

	/**
	 * OrderPriceRequest comes from the request package, unlike PriceRequest from request2.
	 */
	public void orderPrice(final ResultCallback cb, final RequestParams p, final HashMap<String, String> a) {
		OrderPriceRequest req = new OrderPriceRequest();
		req.execute(cb, p, a);
	}

	/**
	 * Plain pass-through to HotMapRequest.execute.
	 */
	public void hotMap(final ResultCallback cb, final RequestParams param, final HashMap<String, String> extra) {
		HotMapRequest req = new HotMapRequest();
		req.execute(cb, param, extra);
	}

	/**
	 * Plain pass-through to PartnerPasswordRequest.execute.
	 */
	public void partnerPassword(final ResultCallback cb, final RequestParams param, final HashMap<String, String> extra) {
		PartnerPasswordRequest req = new PartnerPasswordRequest();
		req.execute(cb, param, extra);
	}

	/**
	 * Plain pass-through to NearbyTaxiRequest.execute.
	 */
	public void nearbyTaxi(final ResultCallback cb, final RequestParams param, final HashMap<String, String> extra) {
		NearbyTaxiRequest req = new NearbyTaxiRequest();
		req.execute(cb, param, extra);
	}

	/**
	 * Plain pass-through to PartnerIncomeRequest.execute.
	 */
	public void partnerIncome(final ResultCallback cb, final RequestParams param, final HashMap<String, String> extra) {
		PartnerIncomeRequest req = new PartnerIncomeRequest();
		req.execute(cb, param, extra);
	}

	/**
	 * FavAddressRequest and the FavAddressRequest2 used by favAddress2 are separate classes with
	 * the same execute call.
	 */
	public void favAddress(final ResultCallback cb, final RequestParams param, final HashMap<String, String> extra) {
		FavAddressRequest req = new FavAddressRequest();
		req.execute(cb, param, extra);
	}

	/**
	 * Plain pass-through to PartnerInfoRequest.execute.
	 */
	public void partnerInfo(final ResultCallback cb, final RequestParams param, final HashMap<String, String> extra) {
		PartnerInfoRequest req = new PartnerInfoRequest();
		req.execute(cb, param, extra);
	}

	/**
	 * Uses FavAddressRequest2; see favAddress.
	 */
	public void favAddress2(final ResultCallback cb, final RequestParams param, final HashMap<String, String> extra) {
		FavAddressRequest2 req = new FavAddressRequest2();
		req.execute(cb, param, extra);
	}

	/**
	 * Plain pass-through to PartnerConfigRequest.execute, a class separate from ConfigRequest.
	 */
	public void partnerConfig(final ResultCallback cb, final RequestParams param, final HashMap<String, String> extra) {
		PartnerConfigRequest req = new PartnerConfigRequest();
		req.execute(cb, param, extra);
	}

	/**
	 * Plain pass-through to ThrowOrderRequest.execute.
	 */
	public void throwOrder(final ResultCallback cb, final RequestParams param, final HashMap<String, String> extra) {
		ThrowOrderRequest req = new ThrowOrderRequest();
		req.execute(cb, param, extra);
	}

	/**
	 * Plain pass-through to TimeRequest.execute.
	 */
	public void time(final ResultCallback cb, final RequestParams param, final HashMap<String, String> extra) {
		TimeRequest req = new TimeRequest();
		req.execute(cb, param, extra);
	}

	/**
	 * Plain pass-through to ThirdApksRequest.execute.
	 */
	public void thirdApks(final ResultCallback cb, final RequestParams param, final HashMap<String, String> extra) {
		ThirdApksRequest req = new ThirdApksRequest();
		req.execute(cb, param, extra);
	}

	/**
	 * Plain pass-through to RecommendPartnerRequest.execute.
	 */
	public void recommendPartner(final ResultCallback cb, final RequestParams param, final HashMap<String, String> extra) {
		RecommendPartnerRequest req = new RecommendPartnerRequest();
		req.execute(cb, param, extra);
	}

}
