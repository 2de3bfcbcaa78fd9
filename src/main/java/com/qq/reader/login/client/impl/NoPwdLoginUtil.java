/*
 * Builds the consent text for one-tap login screens as styled spans. Each agreement title becomes
 * an underlined clickable link that opens its page through IAppClientApi.jumpToActivity and
 * records a click event. operatorType decides whether carrier authentication terms are appended;
 * -1 means none. buildAgreementTextWithFlag gives the same text but drops the closing
 * account-creation sentence when flag is 3. getOperatorServiceName formats a localized service
 * name for a carrier type.
 */
package com.qq.reader.login.client.impl;

import com.xx.reader.R;
import android.app.Activity;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.qq.reader.api.IAppClientApi;
import com.qq.reader.statistics.EventTrackAgent;
import com.ixlefen.component.router.YWRouter;

public class NoPwdLoginUtil {

  private static SpannableString createClickableLink(
      final Activity activity,
      String text,
      final String strView) {
    // The span covers the whole text, and SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended next to it
    // out of the link.
    SpannableString link = new SpannableString(text);
    link.setSpan(new ClickableSpan() {
      @Override
      public void onClick(@NonNull View view) {
        // The provider is looked up at click time; strView is passed unchanged as the target.
        YWRouter.getProvider(IAppClientApi.class).jumpToActivity(activity, strView, null, null);
        EventTrackAgent.trackViewClickDirect(view);
      }

      @Override
      public void updateDrawState(@NonNull TextPaint ds) {
        // Because super is not called, no link colour is applied; the underline is the only mark
        // of the link.
        ds.setUnderlineText(true);
      }
    }, 0, link.length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    return link;
  }

  public static SpannableStringBuilder buildAgreementText(Activity activity, int operatorType) {
    SpannableStringBuilder agreement = new SpannableStringBuilder();
    agreement.append(new SpannableString("我已阅读并接受"));
    agreement.append(
        createClickableLink(activity, "《软件许可及服务协议》", ServerUrl.softwareLicenseUrl));
    // With a carrier type, the licence, privacy policy and carrier terms are joined with
    // enumeration commas and consent to use the local number is added. With -1, the privacy policy
    // is joined with "及" instead.
    if (operatorType != -1) {
      // This default title and link apply to every operator type other than 1 and 2, including 3
      // and unknown values.
      String yunName = "中国电信天翼账号服务条款";
      String yunLink = "https://e.189.cn/sdk/agreement/detail.do";
      agreement.append("、");
      agreement.append(
          createClickableLink(activity, "《隐私协议》", ServerUrl.privacyPolicyUrl));
      agreement.append("、");
      // Type 1 selects the first alternative title and link, type 2 the second.
      if (operatorType == 1) {
        yunName = "中国移动认证服务条款";
        yunLink = "https://wap.cmpassport.com/resources/html/contract.html";
      } else if (operatorType == 2) {
        yunName = "中国联通认证服务条款";
        yunLink = "https://opencloud.wostore.cn/authz/resource/html/disclaimer.html?fromsdk=true";
      }
      agreement.append(
          createClickableLink(activity, "《" + yunName + "》", yunLink));
      agreement.append(new SpannableString("并授权统一认证使用本机号码"));
      agreement.append("，未注册手机号登录后将自动创建墨韵号");
    } else {
      agreement.append("及");
      agreement
          .append(createClickableLink(activity, "《隐私协议》", ServerUrl.privacyPolicyUrl));
      agreement.append("，未注册手机号登录后将自动创建墨韵号");
    }
    return agreement;
  }

  public static SpannableStringBuilder buildAgreementTextWithFlag(final Activity activity,
          int operatorType , int flag) {
    SpannableStringBuilder agreement = new SpannableStringBuilder ();
    agreement.append(new SpannableString("我已阅读并接受"));
    agreement.append(
            createClickableLink(activity, "《软件许可及服务协议》", ServerUrl.softwareLicenseUrl));
    // Same branching as buildAgreementText; only the closing sentence depends on flag.
    if (operatorType != -1) {
      String yunName = "中国电信天翼账号服务条款";
      String yunLink = "https://e.189.cn/sdk/agreement/detail.do";
      agreement.append("、");
      agreement.append(
              createClickableLink(activity, "《隐私协议》", ServerUrl.privacyPolicyUrl));
      agreement.append("、");
      if (operatorType == 1) {
        yunName = "中国移动认证服务条款";
        yunLink = "https://wap.cmpassport.com/resources/html/contract.html";
      } else if (operatorType == 2) {
        yunName = "中国联通认证服务条款";
        yunLink = "https://opencloud.wostore.cn/authz/resource/html/disclaimer.html?fromsdk=true";
      }
      agreement.append(
              createClickableLink(activity, "《" + yunName + "》", yunLink));
      agreement.append(new SpannableString("并授权统一认证使用本机号码"));
      // When flag is 3 the sentence about creating an account for unregistered numbers is left
      // out.
      if(flag != 3) {
        agreement.append("，未注册手机号登录后将自动创建墨韵号");
      }
    } else {
      agreement.append("及");
      agreement
              .append(createClickableLink(activity, "《隐私协议》", ServerUrl.privacyPolicyUrl));
      if(flag != 3) {
        agreement.append("，未注册手机号登录后将自动创建墨韵号");
      }
    }
    return agreement;
  }


  //获取运营商名字
  public static String getOperatorServiceName(Activity mContext, int operatorType) {
    // Types 1, 2 and 3 are formatted into the yw_one_login_service string. Any other value returns
    // the literal "0".
    if (operatorType == 1) {
      return mContext.getString(R.string.yw_one_login_service, "中国移动");
    } else if (operatorType == 2) {
      return mContext.getString(R.string.yw_one_login_service, "中国联通");
    } else if (operatorType == 3) {
      return mContext.getString(R.string.yw_one_login_service, "中国电信");
    }
    return "0";
  }
}
