/*
 * Collects a new customer's registration details and hands them to RegisterGoodsActivity. The sale
 * account and phone must first pass a server verify call; a 200 reply reveals the service-account
 * and service-department fields and unlocks the next-step button. Level names and ids come from
 * UserCapaListViewModel into two parallel lists that feed the level dialog. The service dialog
 * sets node and calls relationSlip. A system capa id is fetched at start-up and forwarded as
 * capaId. Next step sends a validation request and, on code 200, starts RegisterGoodsActivity with
 * every collected value as an extra.
 */
package com.obvazo.lab.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.obvazo.lab.R;
import com.obvazo.lab.entity.request.UserRegisterValidRequest;
import com.obvazo.lab.model.user.UserCapa;
import com.obvazo.lab.repository.user.UserRepository;
import com.obvazo.lab.util.ToastUtils;
import com.obvazo.lab.viewmodel.user.UserCapaListViewModel;

import java.util.ArrayList;
import java.util.List;

public class CustumerRegisterActivity extends BaseActivity {

    private LinearLayout choose_level,choose_level2;
    private TextView verify,level_name,level_name2,next_step;
    private EditText sale_account,service_account,user_name,user_phone;
    /**
     * Kept in step with capaIdList: the name at index i belongs to the id at index i, because both
     * are appended together in the same loop.
     */
    private List<String> capaList = new ArrayList<>();
    private List<Integer> capaIdList = new ArrayList<>();
    private UserCapaListViewModel userCapaListViewModel;
    private LinearLayout service_account_container,service_department_container;

    /**
     * Set only by the level dialog, so it stays null until a level is picked and is then passed on
     * as a null Integer extra.
     */
    private Integer riseCapaId;
    /**
     * Holds the string form of the system capa id data; it stays null until loadSystemCapId gets a
     * 200 reply.
     */
    private String capaId;
    /**
     * Index of the chosen service entry (0 or 1), or null until one is chosen; it goes into both
     * the validation request and the next screen's extras.
     */
    private Integer node = null;
    /**
     * Gate for next step; only a verify reply with code 200 sets it to true.
     */
    private boolean isVerify = false;

    UserRepository userRepository = new UserRepository();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_custumer_register);
        // EdgeToEdge lets content draw behind the system bars, so the root view is padded by their
        // insets to keep controls out from under them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        initView();
        initListener();
    }

    private void initView(){
        choose_level = findViewById(R.id.choose_level);
        choose_level2 = findViewById(R.id.choose_level2);
        user_name = findViewById(R.id.user_name);
        verify = findViewById(R.id.verify);
        user_phone = findViewById(R.id.user_phone);
        level_name = findViewById(R.id.level_name);
        level_name2 = findViewById(R.id.level_name2);
        sale_account = findViewById(R.id.sale_account);
        service_account = findViewById(R.id.service_account);
        next_step = findViewById(R.id.next_step);
        service_account_container = findViewById(R.id.service_account_container);
        service_department_container = findViewById(R.id.service_department_container);

        userCapaListViewModel = new ViewModelProvider(this).get(UserCapaListViewModel.class);
        // Started before the observer is attached; its reply arrives independently and only fills
        // capaId.
        this.loadSystemCapId();
        userCapaListViewModel.getList().observe(this, new Observer<List<UserCapa>>() {
            @Override
            public void onChanged(List<UserCapa> userCapaList) {
                // Every emission appends to both lists without clearing them first, so the level
                // dialog lists whatever has accumulated.
                for (UserCapa userCapa : userCapaList) {
                    capaList.add(userCapa.getName());
                    capaIdList.add(userCapa.getId());
                }
            }
        });
    }

    private void initListener(){
        choose_level.setOnClickListener(v->showLevelDialog());
        choose_level2.setOnClickListener(v->showServiceDialog());
        verify.setOnClickListener(v->{
            String paccount = sale_account.getText().toString();
            String phone = user_phone.getText().toString();
            // The sale account and phone are read at tap time; whatever they hold then is what
            // gets verified.
            userRepository.verify(paccount,phone).observeForever(response -> {
                // On 200 the service fields appear; any other code hides them again and shows the
                // server message.
                if (response.getCode() == 200){
                    service_account_container.setVisibility(View.VISIBLE);
                    service_department_container.setVisibility(View.VISIBLE);
                    isVerify = true;
                }else {
                    service_account_container.setVisibility(View.GONE);
                    service_department_container.setVisibility(View.GONE);
                    ToastUtils.showToast(this,response.getMessage());
                }
            });
        });
        next_step.setOnClickListener(v->{
            // Blocks the validation request until a successful verify has happened on this screen.
            if (!isVerify){
                ToastUtils.showToast(this,getString(R.string.please_verify_sale_account));
                return;
            }
            UserRegisterValidRequest userRegisterValidRequest = new UserRegisterValidRequest(
                    node,
                    sale_account.getText().toString(),
                    user_phone.getText().toString(),
                    service_account.getText().toString(),
                    user_name.getText().toString()
            );
            // Only a 200 reply moves on; any other code leaves the user here with the server
            // message.
            userRepository.userRegisterValid(userRegisterValidRequest).observeForever(response -> {
                if (response.getCode() == 200){
                    Intent intent = new Intent(this, RegisterGoodsActivity.class);
                    // riseCapaId and node are Integer extras, so they may be put as null when no
                    // level or service was chosen.
                    intent.putExtra("riseCapaId",riseCapaId);
                    intent.putExtra("capaId",capaId);
                    intent.putExtra("node",node);
                    intent.putExtra("mobile",user_phone.getText().toString());
                    intent.putExtra("paccount",sale_account.getText().toString());
                    intent.putExtra("raccount",service_account.getText().toString());
                    intent.putExtra("username",user_name.getText().toString());
                    startActivity(intent);
                }else {
                    ToastUtils.showToast(this,response.getMessage());
                }
            });
        });
    }

    private void showLevelDialog(){
        // The dialog shows whatever names are loaded at tap time; if the list has not arrived yet,
        // it has no items.
        String[] levels = capaList.toArray(new String[0]);
        new AlertDialog.Builder(this)
                .setTitle("请选择级别")
                .setItems(levels, (dialog, which) ->
                {
                    // which indexes both lists, e.g. tapping the second name (which = 1) stores
                    // capaIdList.get(1).
                    riseCapaId = capaIdList.get(which);
                    String selectedLevel = levels[which];
                    level_name.setText(selectedLevel);
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void showServiceDialog(){
        String[] services=new String[]{"客服1","客服2"};
        new AlertDialog.Builder(this)
                .setTitle("请选择")
                .setItems(services, (dialog, which) ->
                {
                    // The tapped position itself becomes node, so the first entry gives 0 and the
                    // second gives 1.
                    node = which;
                    String value = services[which];
                    level_name2.setText(value);
                    // Sends the current service account text, the chosen index and the sale
                    // account; only a non-200 reply is reported.
                    userRepository.relationSlip(service_account.getText().toString(),which,sale_account.getText().toString()).observeForever(normalResponse -> {
                        if (normalResponse.getCode() != 200){
                            ToastUtils.showToast(this,normalResponse.getMessage());
                        }
                    });
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void loadSystemCapId(){
        userRepository.getSystemCapaId().observeForever(response -> {
            if (response.getCode() == 200){
                capaId = response.getData().toString();
            }
        });
    }

}
