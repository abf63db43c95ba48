/*
 * Shows a configurable page for the id passed in the intent extra "id". That string is parsed to
 * an integer, and FrontPageInfoViewModel supplies the page response. Its component map is copied
 * into a key-sorted TreeMap and given to HomePageAdapter. The response title, when present,
 * replaces the header text. The search bar is shown when any component config carries hot words.
 */
package com.obvazo.lab.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvazo.lab.R;
import com.obvazo.lab.adapter.HomePageAdapter;
import com.obvazo.lab.entity.response.config.FrontPageInfoResponse;
import com.obvazo.lab.model.config.ComponentConfig;
import com.obvazo.lab.viewmodel.config.FrontPageInfoViewModel;

import java.util.Map;
import java.util.TreeMap;

public class DiyActivity extends BaseActivity {

    private RecyclerView pic_container;
    private HomePageAdapter homePageAdapter;
    private FrontPageInfoViewModel frontPageInfoViewModel;
    private LinearLayout search_container;
    private TextView title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_diy);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        initView();
    }

    private void initView(){
        pic_container = findViewById(R.id.pic_container);
        search_container = findViewById(R.id.search_container);
        title = findViewById(R.id.title);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        pic_container.setLayoutManager(linearLayoutManager);
        // The adapter starts with no data; the observer below supplies the map through setList.
        homePageAdapter=new HomePageAdapter(this,R.layout.layout_pic_container,null);
        pic_container.setAdapter(homePageAdapter);

        frontPageInfoViewModel = new ViewModelProvider(this).get(FrontPageInfoViewModel.class);
        //从intent获取id
        Bundle bundle = getIntent().getExtras();
        // Without extras nothing is requested and the list stays empty.
        if (bundle != null){
            // Integer.parseInt throws NumberFormatException if the "id" string is absent or not a
            // decimal integer.
            Integer id = Integer.parseInt(bundle.getString("id"));
            frontPageInfoViewModel.getList(id).observe(this, new Observer<FrontPageInfoResponse>() {
                @Override
                public void onChanged(FrontPageInfoResponse response) {
                    // TreeMap orders components by string key, so "10" sorts before "2"; keys need
                    // equal width for numeric order.
                    Map<String, ComponentConfig> map = new TreeMap<>(response.getValue());
                    homePageAdapter.setList(map);

                    if (response.getTitle() != null){
                        title.setText(response.getTitle());
                    }

                    // Null configs are skipped. The search bar is only ever made visible here,
                    // never hidden, so one component with hot words is enough.
                    for (Map.Entry<String, ComponentConfig> entry : map.entrySet()) {
                        if (entry.getValue() != null){
                            ComponentConfig componentConfig = entry.getValue();
                            if (componentConfig.getHotWords() != null){
                                search_container.setVisibility(View.VISIBLE);
                                System.out.println("Key: " + entry.getKey() + " 有 hotWords，执行相应操作");
                            }
                        }
                    }
                }
            });
        }
    }
}
