/*
 * Lets a user ask for a password-reset link by email. onCreateView builds the view once and wires
 * the Finish button. The button checks the typed address locally, then sends it to the server
 * along with the device language. Only a reply that passes ResponseEntity.validate shows the "link
 * sent" toast and closes the host activity; any other reply leaves the screen as it is.
 */
package com.melnetec.KhClient.ui.forgotpassword;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melnetec.KhClient.R;
import com.melnetec.KhClient.base.BaseFragment;
import com.melnetec.KhClient.model.Request.ReqSendEmail;
import com.melnetec.KhClient.network.ProgressSubscriber;
import com.melnetec.KhClient.network.RequestDataEntity;
import com.melnetec.KhClient.network.ResponseEntity;
import com.melnetec.KhClient.network.SubscriberOnNextListener;
import com.melnetec.KhClient.util.StringFormatUtils;
import com.melnetec.KhClient.util.ToastUtils;

import retrofit2.Response;

public class ForgotPasswordWithEmailFragment extends BaseFragment {

    private View view;
    private Activity activity;
    private Button btnFinish;
    private TextView editEmail;
    private String language;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On a later onCreateView call the cached view is returned unchanged, so the captured
        // language, the activity reference and the click listener all come from the first
        // creation.
        if (view == null) {
            // The locale's language code is read once here and sent with the request, so a locale
            // change while the view is cached is not picked up.
            language = getResources().getConfiguration().locale.getLanguage();
            //解决ViewPager复用fragment问题,防止重复创建
            view = inflater.inflate(R.layout.fragment_forgot_password_with_email, null);
            activity = getActivity();
            btnFinish = view.findViewById(R.id.Finish_btn);
            editEmail = (EditText) view.findViewById(R.id.email_et);

            btnFinish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final String email = editEmail.getText().toString().trim();
                    // Both checks must pass, a non-empty trimmed string and
                    // StringFormatUtils.isEmail; otherwise no request is made and the user only
                    // sees the "enter correct email" toast.
                    if (!TextUtils.isEmpty(email) && StringFormatUtils.isEmail(email)) {
                        SubscriberOnNextListener listener = new SubscriberOnNextListener<Response<ResponseEntity>>() {
                            @Override
                            public void onNext(Response<ResponseEntity> entity) {
                                // Only a reply that passes validate reaches this branch; after the
                                // success toast, activity.finish() closes the whole
                                // forgot-password screen, not just this tab.
                                if (ResponseEntity.validate(entity)) {
                                    ToastUtils.ToastShortCenter(activity, activity.getResources().getText(R.string.Verification_link_will_be_sent_to_your_email).toString());
                                    activity.finish();
                                }
                            }
                        };

                        // The request body is the ReqSendEmail wrapped in RequestDataEntity and
                        // sent as its string form.
                        ReqSendEmail data = new ReqSendEmail(email, language);
                        RequestDataEntity dataEntity = new RequestDataEntity(data);
                        request.sendEmail(dataEntity.toString(), new ProgressSubscriber(listener, activity, ProgressSubscriber.DIALOGVISIBE));
                    } else {
                        ToastUtils.ToastShortCenter(activity, activity.getResources().getText(R.string.Please_enter_correct_email_address).toString());
                    }
                }
            });
        }
        return view;
    }
}
