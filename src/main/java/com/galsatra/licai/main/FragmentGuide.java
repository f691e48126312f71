/*
 * Shows one page of the guide: the "index" string argument picks which of four images fills it,
 * and the fourth page also reveals a second image that closes the host activity when tapped.
 */
package com.galsatra.licai.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galsatra.licai.R;

public class FragmentGuide extends Fragment{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view=inflater.inflate(R.layout.fragment_guide,container,false);
        // The fragment must be created with an arguments Bundle; an index other than "1" to "4",
        // or none, leaves the layout's own image in place.
        String index=getArguments().getString("index");
        if("1".equals(index)){
            ((ImageView)view.findViewById(R.id.imageView1)).setImageResource(R.drawable.guide1);
        }else if("2".equals(index)){
            ((ImageView)view.findViewById(R.id.imageView1)).setImageResource(R.drawable.guide2);
        }else if("3".equals(index)){
            ((ImageView)view.findViewById(R.id.imageView1)).setImageResource(R.drawable.guide3);
        }else if("4".equals(index)){
            ((ImageView)view.findViewById(R.id.imageView1)).setImageResource(R.drawable.guide4);
            ImageView imageView=(ImageView)view.findViewById(R.id.imageView2);
            imageView.setVisibility(View.VISIBLE);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Finishing the host ends the whole guide, not just this page.
                    getActivity().finish();
                }
            });
        }
        return view;
    }
}
