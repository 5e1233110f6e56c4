/*
 * A Serializable container that gathers the results of many kinds of requests into public fields:
 * single records, lists, paging counters and assorted strings. It has no parsing of its own; its
 * fields are filled by direct assignment, so most stay null or empty until then.
 */
package com.gartetia.taxi.core.djentity;

import com.gartetia.taxi.core.CoreMisc;
import com.gartetia.taxi.core.entity.BlankModel;
import com.gartetia.taxi.core.entity.CEDriverStatus;
import com.gartetia.taxi.core.entity.CEStationSpaces;
import com.gartetia.taxi.core.entity.TextItem;
import com.gartetia.taxi.core.entity.UnionPayParams;

import java.io.Serializable;
import java.util.ArrayList;

public class CEDJDataBox implements Serializable{

    public CEDriverStatus mDriverStatus = null;

    public CEDJPartner mPartner = null;
    public ArrayList<CEDJPartner> mPartnerList = null;
    public CEDJOrderInfo mNewOrder = null;
    public ArrayList<CEDJOrderInfo> mUserOrderList;
    public ArrayList<CEDJOrderInfo> mOrderList = null;
    public ArrayList<CEDJComment> mCommentList = null;
    public CEDJOrderInfo mOrderDetail;
    public CEDJOrderInfo mUserOrder = null;
    public CEStationSpaces stationSpaces;
    public int mPrimeOrderID;

    public long mTotal;
    public long mPage;
    public long mPageTotal;
    public double mMoney;
    public CEDJUser mUser;

    public ArrayList<?> mArrMessage;

    public CEDJPartnerConfig mPartnerConfig = null;

    public ArrayList<CEDJOrderInfo> mPrimeOrderList;
    public ArrayList<CEDJPrice> mArrPrices;
    public ArrayList<CEDJPrice> mArrPricesPT;
    public ArrayList<CEDJPrice> mArrPricesBC;
    public ArrayList<CEDJPrice> mArrPricesCT;
    public ArrayList<CEDJPrice> mArrPricesDT;
    public ArrayList<CEDJPrice> mArrPricesPL;
    public ArrayList<CEDJPrice> mArrPricesDJC;
    public ArrayList<CEDJPrice> mArrPricesSW;
    public CEDJCity mCities;
    public ArrayList<CEDJCity> mArrCities;
    public ArrayList<?> mArrFaq;
    public ArrayList<CEDJCityParking> mArrCityParking;
    public ArrayList<CEDJPartner> mPickupPartnerList;
    public ArrayList<?> customers = null;

    public String mAction = null;
    public String mAsid = "";
    public String mCommand = "";
    public String mobile = "";
    public String mMessage = "";
    public String template_id = "";
    public String url = "";
    public String template_name = "";

    public CoreMisc.TXOrderStatus mPrimeOrderStatus;
    public ArrayList<?> mArrCoupons;

    public String mReferPrice;
    public String mJson = null;
    public String qbj_notice = null;
    public String[] modeType;
    public String default_modetype = "";
    public String djx = "";
    public boolean need_face;
    public CEDJPartnerGeo mPartnerGeo;
    public ArrayList<CEDJPartner> mTaxiPickupPartnerList;
    public int max_invoice;
    public ArrayList<CEDJOrderInfo> mPendingOrderList;
    public ArrayList<?> mArrCkdCoupons;

    public ArrayList<CEDJBridge> cedjBridges;
    public  ArrayList<TextItem> mAdInfos;
    public BlankModel lmClerkAndYJ;
    public UnionPayParams ylpay;
    public ArrayList<CEDJPrice> priceArr;
    public CEDJPartnerInfo partnerInfo;
    public String alertMsg;

    /**
     * Changing this value makes instances serialized earlier fail to deserialize with
     * InvalidClassException. Serialization also writes every referenced record, so each object
     * stored in these fields must itself be serializable.
     */
    private static final long serialVersionUID = 3L;

    /**
     * Paging starts at page 1 of 1 with a total of 0. Fields with initializers at their
     * declarations are set before this body runs, and all others keep Java defaults.
     */
    public CEDJDataBox() {
        mTotal = 0;
        mPage = 1;
        mPageTotal = 1;
        mArrMessage = null;
        // mTipText is declared after the constructor but is still an instance field, so this
        // assignment is valid.
        mTipText = null;

    }

    public CEDJText mTipText;

}
