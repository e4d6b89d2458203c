/*
 * Runs a password-change form: tapping submit checks that the new password and its repeat match,
 * then hides the form behind a loading view and starts a background task that calls
 * SPO.changePassword with the old and new values. When the task ends, the form is shown again and
 * the response code picks the toast: 200 is success, 401 is unauthorized, and anything else,
 * including an exception, gets the connection-failure message. Only on 200 is the listener
 * registered through setChpassListener told of the success.
 */
package com.selrerel.spcmobile2;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.selrerel.spcmobile2.helper.ChpassSuccessListener;
import com.selrerel.spcmobile2.helper.ServerAPI;
import com.selrerel.spcmobile2.model.singleton.SPO;

public class FragmentChpass extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    EditText etOldpass;
    EditText etNewpass;
    EditText etNewpassRepeat;
    Button btnSubmit;

    LinearLayout chpassLayout;
    RelativeLayout chpassLoading;

    /**
     * Stores both strings in the argument bundle, which onCreate reads back into mParam1 and
     * mParam2; the framework keeps those arguments when it recreates the fragment.
     */
    public static FragmentChpass newInstance(String param1, String param2) {
        FragmentChpass fragment = new FragmentChpass();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through a public no-argument constructor, so this
     * constructor must remain.
     */
    public FragmentChpass() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the constructor instead of
        // newInstance; both fields then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_chpass, container, false);
        etOldpass = (EditText) view.findViewById(R.id.EToldpass);
        etNewpass = (EditText) view.findViewById(R.id.ETnewpass);
        etNewpassRepeat = (EditText) view.findViewById(R.id.ETnewpassrepeat);
        btnSubmit = (Button) view.findViewById(R.id.btnSubmit);

        chpassLayout = (LinearLayout) view.findViewById(R.id.chpass_layout);
        chpassLoading = (RelativeLayout) view.findViewById(R.id.chpass_loading);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strOldpass = etOldpass.getText().toString();
                String strNewpass = etNewpass.getText().toString();
                String strNewpassRepeat = etNewpassRepeat.getText().toString();

                // The check is an exact, case-sensitive string match and nothing else, so two
                // empty new-password fields count as equal and go on to the server.
                if (!strNewpass.equals(strNewpassRepeat)) {
                    Toast.makeText(getContext(), "Konfirmasi tidak sama", Toast.LENGTH_LONG).show();
                } else {
                    // A GONE form takes no taps, so the button cannot start a second request until
                    // onPostExecute shows the form again.
                    chpassLayout.setVisibility(View.GONE);
                    chpassLoading.setVisibility(View.VISIBLE);
                    // An AsyncTask runs only once, so each submit needs a new task.
                    new ChangePasswordTask(strOldpass, strNewpass).execute();
                }
            }
        });

        return view;
    }

    /**
     * Stays null unless setChpassListener was called; it is invoked only after a 200 response.
     */
    ChpassSuccessListener listener;
    public void setChpassListener(ChpassSuccessListener listener) {
        this.listener = listener;
    }

    /**
     * As an inner class it reads the fragment's views and context directly. doInBackground runs
     * off the main thread, and onPostExecute runs back on it.
     */
    private class ChangePasswordTask extends AsyncTask<Void, Void, ServerAPI.Result> {

        private String _oldPassword, _newPassword;

        ChangePasswordTask(String oldPassword, String newPassword) {
            _oldPassword = oldPassword;
            _newPassword = newPassword;
        }

        @Override
        protected ServerAPI.Result doInBackground(Void... params) {

            ServerAPI.Result res;
            try {
                Log.d("Log.w", "req ch pass");
                res = SPO.changePassword(getContext(), _oldPassword, _newPassword);
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.d("Log.w.failed", "" + ex.getMessage());
                // Any exception becomes a synthetic result with code 400, which falls into the
                // final else of onPostExecute, the connection-failure toast.
                res = new ServerAPI.Result();
                res.response = 400;
            }

            return res;
        }

        @Override
        protected void onPostExecute(ServerAPI.Result res) {
            Log.w("Log.w.resp", res.response + "");
            // The form comes back with its input, so a refused or failed change can be corrected
            // and sent again.
            chpassLayout.setVisibility(View.VISIBLE);
            chpassLoading.setVisibility(View.GONE);

            if (getActivity() == null) {
                // The screen was left while this ran: there is no activity to show the answer on.
            } else if (res.response == 200) {
                Toast.makeText(getActivity(), "Password berhasil diganti", Toast.LENGTH_LONG).show();

                if (listener != null)
                    listener.onSuccess();
            }
            else if (res.response == 401) {
                Toast.makeText(getActivity(), "Unauthorized", Toast.LENGTH_LONG).show();
            }
            else {
                Toast.makeText(getActivity(), "Tidak dapat menyambung ke server", Toast.LENGTH_LONG).show();
            }
        }
    }

}
