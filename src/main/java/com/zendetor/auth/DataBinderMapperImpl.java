/*
 * Resolves a layout resource id, or a root tag, to the binding class of one of this module's
 * thirteen data-bound layouts. getDataBinder turns the resource id into a small local id through
 * INTERNAL_LAYOUT_ID_LOOKUP, checks the root view's tag and constructs the matching BindingImpl.
 * getLayoutId goes the other way, from tag to resource id, through InnerLayoutIdLookup. An unknown
 * id gives null or 0 rather than an error, so a merged mapper can ask another module's mapper. The
 * two holder classes keep their tables unbuilt until first use.
 */
package com.zendetor.auth;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zendetor.auth.databinding.AcActivityAccountBindingImpl;
import com.zendetor.auth.databinding.AcActivityCloudflareBindingImpl;
import com.zendetor.auth.databinding.AcActivityCommonDialogBindingImpl;
import com.zendetor.auth.databinding.AcFragmentForgotPaymentpwdBindingImpl;
import com.zendetor.auth.databinding.AcFragmentLoginBindingImpl;
import com.zendetor.auth.databinding.AcFragmentRestoreMasterpwdBindingImpl;
import com.zendetor.auth.databinding.AcFragmentSetMasterpwdBindingImpl;
import com.zendetor.auth.databinding.AcFragmentSignBindingImpl;
import com.zendetor.auth.databinding.AcFragmentSignDetailsBindingImpl;
import com.zendetor.auth.databinding.AcFragmentSignSendContentBindingImpl;
import com.zendetor.auth.databinding.AcFragmentSignSendContentLoadingBindingImpl;
import com.zendetor.auth.databinding.AcItemCountryCodeBindingImpl;
import com.zendetor.auth.databinding.AcItemSupportLoginTypeBindingImpl;

import java.lang.IllegalArgumentException;
import java.lang.Integer;
import java.lang.Object;
import java.lang.Override;
import java.lang.RuntimeException;
import java.lang.String;
import java.util.HashMap;

/**
 * Maps each data-bound layout of this module to its binding class. A layout's root carries the
 * tag "layout/<name>_0", which is checked before the binding is made.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local ids start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 has to mean
   * that the layout is not from this module.
   */
  private static final int LAYOUT_ACACTIVITYACCOUNT = 1;

  private static final int LAYOUT_ACACTIVITYCLOUDFLARE = 2;

  private static final int LAYOUT_ACACTIVITYCOMMONDIALOG = 3;

  private static final int LAYOUT_ACFRAGMENTFORGOTPAYMENTPWD = 4;

  private static final int LAYOUT_ACFRAGMENTLOGIN = 5;

  private static final int LAYOUT_ACFRAGMENTRESTOREMASTERPWD = 6;

  private static final int LAYOUT_ACFRAGMENTSETMASTERPWD = 7;

  private static final int LAYOUT_ACFRAGMENTSIGN = 8;

  private static final int LAYOUT_ACFRAGMENTSIGNDETAILS = 9;

  private static final int LAYOUT_ACFRAGMENTSIGNSENDCONTENT = 10;

  private static final int LAYOUT_ACFRAGMENTSIGNSENDCONTENTLOADING = 11;

  private static final int LAYOUT_ACITEMCOUNTRYCODE = 12;

  private static final int LAYOUT_ACITEMSUPPORTLOGINTYPE = 13;

  /**
   * The static block below fills this once, and the initial capacity of 13 equals the number of
   * entries.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(13);

  static {
    // In a library module R.layout fields are not compile-time constants and cannot be case
    // labels, so each one is mapped to one of the fixed constants above.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ac_activity_account, LAYOUT_ACACTIVITYACCOUNT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ac_activity_cloudflare, LAYOUT_ACACTIVITYCLOUDFLARE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ac_activity_common_dialog, LAYOUT_ACACTIVITYCOMMONDIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ac_fragment_forgot_paymentpwd, LAYOUT_ACFRAGMENTFORGOTPAYMENTPWD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ac_fragment_login, LAYOUT_ACFRAGMENTLOGIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ac_fragment_restore_masterpwd, LAYOUT_ACFRAGMENTRESTOREMASTERPWD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ac_fragment_set_masterpwd, LAYOUT_ACFRAGMENTSETMASTERPWD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ac_fragment_sign, LAYOUT_ACFRAGMENTSIGN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ac_fragment_sign_details, LAYOUT_ACFRAGMENTSIGNDETAILS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ac_fragment_sign_send_content, LAYOUT_ACFRAGMENTSIGNSENDCONTENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ac_fragment_sign_send_content_loading, LAYOUT_ACFRAGMENTSIGNSENDCONTENTLOADING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ac_item_country_code, LAYOUT_ACITEMCOUNTRYCODE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ac_item_support_login_type, LAYOUT_ACITEMSUPPORTLOGINTYPE);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: R.layout.ac_fragment_login maps to 5. A layout id from another module is absent,
    // gives 0 and falls through to the final return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if (localizedLayoutId > 0) {
      // A root with no tag at all fails here with a RuntimeException instead of being bound.
      final Object tag = view.getTag();
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts only the "_0" root tag of its own layout. A view from any other layout
      // throws IllegalArgumentException naming the layout and the tag it received.
      switch (localizedLayoutId) {
        case LAYOUT_ACACTIVITYACCOUNT: {
          // The equality test is called on the constant string, so a tag that is not a String
          // simply fails the test and reaches the throw below.
          if ("layout/ac_activity_account_0".equals(tag)) {
            return new AcActivityAccountBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ac_activity_account is invalid. Received: " + tag);
        }
        case LAYOUT_ACACTIVITYCLOUDFLARE: {
          if ("layout/ac_activity_cloudflare_0".equals(tag)) {
            return new AcActivityCloudflareBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ac_activity_cloudflare is invalid. Received: " + tag);
        }
        case LAYOUT_ACACTIVITYCOMMONDIALOG: {
          if ("layout/ac_activity_common_dialog_0".equals(tag)) {
            return new AcActivityCommonDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ac_activity_common_dialog is invalid. Received: " + tag);
        }
        case LAYOUT_ACFRAGMENTFORGOTPAYMENTPWD: {
          if ("layout/ac_fragment_forgot_paymentpwd_0".equals(tag)) {
            return new AcFragmentForgotPaymentpwdBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ac_fragment_forgot_paymentpwd is invalid. Received: " + tag);
        }
        case LAYOUT_ACFRAGMENTLOGIN: {
          if ("layout/ac_fragment_login_0".equals(tag)) {
            return new AcFragmentLoginBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ac_fragment_login is invalid. Received: " + tag);
        }
        case LAYOUT_ACFRAGMENTRESTOREMASTERPWD: {
          if ("layout/ac_fragment_restore_masterpwd_0".equals(tag)) {
            return new AcFragmentRestoreMasterpwdBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ac_fragment_restore_masterpwd is invalid. Received: " + tag);
        }
        case LAYOUT_ACFRAGMENTSETMASTERPWD: {
          if ("layout/ac_fragment_set_masterpwd_0".equals(tag)) {
            return new AcFragmentSetMasterpwdBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ac_fragment_set_masterpwd is invalid. Received: " + tag);
        }
        case LAYOUT_ACFRAGMENTSIGN: {
          if ("layout/ac_fragment_sign_0".equals(tag)) {
            return new AcFragmentSignBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ac_fragment_sign is invalid. Received: " + tag);
        }
        case LAYOUT_ACFRAGMENTSIGNDETAILS: {
          if ("layout/ac_fragment_sign_details_0".equals(tag)) {
            return new AcFragmentSignDetailsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ac_fragment_sign_details is invalid. Received: " + tag);
        }
        case LAYOUT_ACFRAGMENTSIGNSENDCONTENT: {
          // AcFragmentSignSendContentBinding's inflate and bind calls arrive here with
          // R.layout.ac_fragment_sign_send_content and get this Impl back.
          if ("layout/ac_fragment_sign_send_content_0".equals(tag)) {
            return new AcFragmentSignSendContentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ac_fragment_sign_send_content is invalid. Received: " + tag);
        }
        case LAYOUT_ACFRAGMENTSIGNSENDCONTENTLOADING: {
          if ("layout/ac_fragment_sign_send_content_loading_0".equals(tag)) {
            return new AcFragmentSignSendContentLoadingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ac_fragment_sign_send_content_loading is invalid. Received: " + tag);
        }
        case LAYOUT_ACITEMCOUNTRYCODE: {
          if ("layout/ac_item_country_code_0".equals(tag)) {
            return new AcItemCountryCodeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ac_item_country_code is invalid. Received: " + tag);
        }
        case LAYOUT_ACITEMSUPPORTLOGINTYPE: {
          if ("layout/ac_item_support_login_type_0".equals(tag)) {
            return new AcItemSupportLoginTypeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ac_item_support_login_type is invalid. Received: " + tag);
        }
      }
    }
    // Reached for any layout id that is not in the table above.
    return null;
  }

  /**
   * The views array is ignored, and null is returned whatever layoutId is given.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Only <merge> layouts bind several roots, and this module has none.
    return null;
  }

  /**
   * The reverse of getDataBinder maps a root tag to its R.layout id. It gives 0 for a null or
   * unknown tag, matching the 0 used above for absent ids.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // The first call loads InnerLayoutIdLookup and runs its static block. A missing key gives
    // null, which is turned into 0 before unboxing so that it cannot throw.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Gives the field name for a BR id, or null for any id other than the two registered below.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * The JVM initializes this holder, and so fills the table, only on the first access to sKeys.
   * Class initialization makes that fill happen once even when several threads arrive together.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      // BR._all is 0 and BR.imageURI is 1, so the sparse array holds two entries at those indexes.
      sKeys.put(BR._all, "_all");
      sKeys.put(BR.imageURI, "imageURI");
    }
  }

  /**
   * This table is built lazily in the same way. Each key is the exact tag string tested in
   * getDataBinder, so the two tables have to change together when a layout is added.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(13);

    static {
      // Example: getLayoutId("layout/ac_activity_account_0") returns R.layout.ac_activity_account,
      // which getDataBinder then maps to local id 1.
      sKeys.put("layout/ac_activity_account_0", R.layout.ac_activity_account);
      sKeys.put("layout/ac_activity_cloudflare_0", R.layout.ac_activity_cloudflare);
      sKeys.put("layout/ac_activity_common_dialog_0", R.layout.ac_activity_common_dialog);
      sKeys.put("layout/ac_fragment_forgot_paymentpwd_0", R.layout.ac_fragment_forgot_paymentpwd);
      sKeys.put("layout/ac_fragment_login_0", R.layout.ac_fragment_login);
      sKeys.put("layout/ac_fragment_restore_masterpwd_0", R.layout.ac_fragment_restore_masterpwd);
      sKeys.put("layout/ac_fragment_set_masterpwd_0", R.layout.ac_fragment_set_masterpwd);
      sKeys.put("layout/ac_fragment_sign_0", R.layout.ac_fragment_sign);
      sKeys.put("layout/ac_fragment_sign_details_0", R.layout.ac_fragment_sign_details);
      sKeys.put("layout/ac_fragment_sign_send_content_0", R.layout.ac_fragment_sign_send_content);
      sKeys.put("layout/ac_fragment_sign_send_content_loading_0", R.layout.ac_fragment_sign_send_content_loading);
      sKeys.put("layout/ac_item_country_code_0", R.layout.ac_item_country_code);
      sKeys.put("layout/ac_item_support_login_type_0", R.layout.ac_item_support_login_type);
    }
  }
}
