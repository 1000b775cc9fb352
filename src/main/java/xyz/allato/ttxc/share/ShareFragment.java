package xyz.allato.ttxc.share;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import xyz.allato.ttxc.R;

/**
 * The share tab: one entry that opens the system share sheet with the app's share text.
 */
public class ShareFragment extends Fragment {

    /**
     * Same factory as the other tabs; this tab takes no parameters.
     */
    public static ShareFragment newInstance(String param1, String param2) {
        return new ShareFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_share, container, false);
        root.findViewById(R.id.share_entry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
                startActivity(Intent.createChooser(intent, getString(R.string.share_entry)));
            }
        });
        return root;
    }
}
