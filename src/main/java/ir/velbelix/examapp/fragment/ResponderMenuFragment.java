/*
 * Menu fragment whose three buttons open ResponderList with ResponderType 1, ResponderList with
 * ResponderType 2, or Conversation. Each screen receives the pressed button's label as its Title
 * extra. The fragment is itself the click listener, and onClick tells the buttons apart by
 * comparing view ids.
 */
package ir.velbelix.examapp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import ir.velbelix.examapp.R;
import ir.velbelix.examapp.activity.Conversation;
import ir.velbelix.examapp.activity.LoginActivity;
import ir.velbelix.examapp.activity.ResponderList;
import ir.velbelix.examapp.model.UserSession;

/**
 * Menu of buttons that open responder screens. The buttons send a logged-out user to
 * LoginActivity instead.
 */
public class ResponderMenuFragment extends Fragment implements View.OnClickListener{

    /**
     * These are kept as fields so onClick can match the clicked view's id against each button and
     * read that button's label for the Title extra.
     */
    private Button responderListButton;
    private Button secondaryListButton;
    private Button conversationButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_responder_menu_list, container, false);
        responderListButton = (Button)rootView.findViewById(R.id.responderList);
        secondaryListButton = rootView.findViewById(R.id.secondaryList);
        conversationButton = rootView.findViewById(R.id.conversation);
        Button searchButton = rootView.findViewById(R.id.search);

        responderListButton.setOnClickListener(this);
        secondaryListButton.setOnClickListener(this);
        conversationButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Each branch matches only its own button's id; a click from any other view falls through
        // every branch and does nothing.
        if(view.getId() == responderListButton.getId()){
            Intent i;
            // The login check runs on every click and uses UserSession.isLoggedIn, which requires
            // the active flag as well as a user name.
            if(!UserSession.getInstance().isLoggedIn()){
                i = new Intent(getContext(), LoginActivity.class);
                startActivity(i);
            }
            else {
                // Failures while building or starting the intent are printed, and the click has no
                // further effect.
                try {
                    i = new Intent(getContext(), ResponderList.class);
                    Bundle extras = new Bundle();
                    // The title passed on is the button's label as currently displayed.
                    extras.putString("Title", responderListButton.getText().toString());
                    // ResponderType is 1 for this button and 2 for the secondary one;
                    // ResponderList receives it together with the title.
                    extras.putInt("ResponderType",1);
                    i.putExtras(extras);
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        else if(view.getId() == secondaryListButton.getId()) {
            Intent i;
            if(!UserSession.getInstance().isLoggedIn()){
                i = new Intent(getContext(), LoginActivity.class);
                startActivity(i);
            }
            else {
                try {
                    i = new Intent(getContext(), ResponderList.class);
                    Bundle extras = new Bundle();
                    extras.putString("Title", secondaryListButton.getText().toString());
                    extras.putInt("ResponderType",2);
                    i.putExtras(extras);
                    startActivity(i);
                } catch (Exception e) {
                    System.out.print(e.getClass().getName());
                }
            }
        }
        else if(view.getId() == conversationButton.getId()){
            Intent i;
            if(!UserSession.getInstance().isLoggedIn()){
                i = new Intent(getContext(), LoginActivity.class);
                startActivity(i);
            }
            else {
                try {
                    // Conversation receives only the Title extra and no ResponderType.
                    i = new Intent(getContext(), Conversation.class);
                    Bundle extras = new Bundle();
                    extras.putString("Title", conversationButton.getText().toString());
                    i.putExtras(extras);
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
