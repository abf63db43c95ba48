/*
 * Lets the user edit their profile (avatar, nickname, gender, birthday and region) and save it.
 * initView fills the fields, first from a stored nickname and then from the UserInfoViewModel
 * observer. It also loads provinces and cities into the shared RegionManager, either from a stored
 * JSON cache or from one province request plus one city request per province. initListener wires
 * the pickers, which write straight into the text views and the selected fields, and the save
 * button, which reads the shown texts back into an EditPersonalInfoRequest. A picked avatar
 * returns through onActivityResult, is copied into the cache directory and uploaded, and the
 * returned URL replaces avatar_urls for the next save.
 */
package com.obvazo.lab.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.github.dhaval2404.imagepicker.ImagePicker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvazo.lab.R;
import com.obvazo.lab.entity.request.EditPersonalInfoRequest;
import com.obvazo.lab.entity.response.NormalResponse;
import com.obvazo.lab.entity.response.user.FileResponse;
import com.obvazo.lab.entity.response.user.UserInfoResponse;
import com.obvazo.lab.model.user.Region;
import com.obvazo.lab.network.retrofit.RetrofitClient;
import com.obvazo.lab.util.DatePickerBottomDialog;
import com.obvazo.lab.util.LoadImg;
import com.obvazo.lab.util.RegionManager;
import com.obvazo.lab.util.RegionPickerDialog;
import com.obvazo.lab.util.SecurePreferencesExample;
import com.obvazo.lab.util.ToastUtils;
import com.obvazo.lab.viewmodel.user.CityInfoViewModel;
import com.obvazo.lab.viewmodel.user.EditPersonalInfoViewModel;
import com.obvazo.lab.viewmodel.user.ProvinceInfoViewModel;
import com.obvazo.lab.viewmodel.user.UserInfoViewModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PersonalInfoEditActivity extends BaseActivity {
    private ImageView back;
    private ImageView avatar;

    private EditText nickname;
    private TextView gender;
    private TextView birthday;
    private TextView region;

    private FrameLayout avatar_container;
    private LinearLayout save_change;
    private UserInfoViewModel userInfoViewModel;
    private CityInfoViewModel cityInfoViewModel;
    private ProvinceInfoViewModel provinceInfoViewModel;

    private EditPersonalInfoViewModel editPersonalInfoViewModel;

    private RegionManager regionManager;

    /**
     * The last province and city picked in the region dialog, passed back to it as its starting
     * selection. Both are null until the first pick, and the user-info observer does not set them.
     */
    private Region selectedProvince;
    private Region selectedCity;

    /**
     * The URL sent as the avatar on save. The user-info observer sets it, and each successful
     * upload replaces it, so it stays null until one of those runs.
     */
    private String avatar_urls;

    /**
     * True while region data is being fetched, and the region click handler refuses to open the
     * picker while it is true. It is set before either loading branch and cleared once
     * RegionManager has been filled.
     */
    private Boolean is_loading = false;

    /**
     * The birthday picked in the date dialog, with the month 1-based. A value of 0 means nothing
     * has been picked yet, and the dialog then defaults to today. A birthday loaded from the
     * server does not set these.
     */
    private int selectedYear = 0;
    private int selectedMonth = 0;
    private int selectedDay = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_personal_info_edit);
        // Pads the root view by the system bar insets, so content drawn edge to edge is not hidden
        // under the status and navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        // initView must run before initListener, because the listeners attach to the views that
        // initView looks up.
        initView();
        initListener();
    }


    private void initView() {
        back = findViewById(R.id.back);
        avatar = findViewById(R.id.avatar);
        nickname = findViewById(R.id.nickname);
        gender = findViewById(R.id.gender);
        birthday = findViewById(R.id.birthday);
        region = findViewById(R.id.region);
        avatar_container = findViewById(R.id.avatar_container);
        save_change = findViewById(R.id.save_change);

        // Shows the locally stored nickname at once; the user-info observer overwrites it when
        // server data arrives.
        nickname.setText(SecurePreferencesExample.getSecureData(this, "nickname", null));

        userInfoViewModel = new ViewModelProvider(this).get(UserInfoViewModel.class);
        editPersonalInfoViewModel = new ViewModelProvider(this).get(EditPersonalInfoViewModel.class);


        // Runs for each new user-info value while the activity is at least started. A null value
        // leaves every field unchanged.
        userInfoViewModel.getList().observe(this, new Observer<UserInfoResponse>() {
            @Override
            public void onChanged(UserInfoResponse userInfo) {
                if (userInfo != null) {

                    // 头像处理
                    String avatar_url;
                    // Only an exactly empty avatar string falls back to the stored default avatar
                    // URL. A null avatar takes the else branch and is passed on as null.
                    if (Objects.equals(userInfo.getAvatar(), "")) {
                        avatar_url = SecurePreferencesExample.getSecureData(getApplicationContext(), "h5DefaultAvatar", null);
                    } else {
                        avatar_url = userInfo.getAvatar();
                    }
                    LoadImg.loadImage(avatar, avatar_url);
                    avatar_urls = avatar_url;

                    // 性别处理
                    if (userInfo.getSex() == 1) {
                        // Codes 1, 2 and 3 each get a fixed label and any other code gets the
                        // fourth. These are the same four labels the gender dialog offers and the
                        // save handler maps back to 1, 2, 3 and 0.
                        gender.setText("男");
                    } else if (userInfo.getSex() == 2) {
                        gender.setText("女");
                    } else if (userInfo.getSex() == 3) {
                        gender.setText("保密");
                    } else {
                        gender.setText("未知");
                    }

                    // 昵称
                    nickname.setText(userInfo.getNickname());

                    // 生日
                    birthday.setText(userInfo.getBirthday());

                    // 地区处理 默认的省和城市
                    if (!Objects.equals(userInfo.getProvince(), "")){
                        // Only a non-empty province writes the "province,city" text. Otherwise the
                        // region text is left as it was, and an empty region makes the save
                        // handler stop.
                        region.setText(userInfo.getProvince() + "," + userInfo.getCity());
                    }
                }
            }
        });

        // RegionManager is a shared instance, so the regions processed here are what getProvinces
        // and getAllCities hand to the picker dialog.
        regionManager = RegionManager.getInstance();

        provinceInfoViewModel = new ViewModelProvider(this).get(ProvinceInfoViewModel.class);
        cityInfoViewModel = new ViewModelProvider(this).get(CityInfoViewModel.class);

        is_loading = true;

        // Region data cached as JSON under "province_city" skips the network load. The else branch writes
        // this cache, so later openings take this branch.
        String province_city = SecurePreferencesExample.getSecureData(this, "province_city", null);
        if (!Objects.equals(province_city, null)) {
            Gson gson = new Gson();
            Type listType = new TypeToken<List<Region>>() {
            }.getType();
            // The cached JSON is the flat list the else branch builds, with provinces first and
            // each province's cities appended as they arrive. processRegions therefore receives
            // the same shape from either branch.
            List<Region> resultRegionList = gson.fromJson(province_city, listType);
            regionManager.processRegions(resultRegionList);
            is_loading = false;
        } else {
            // Each province list that arrives starts one city request per province, all appending
            // into one flat list together with the provinces.
            provinceInfoViewModel.getList().observe(this, new Observer<List<Region>>() {
                @Override
                public void onChanged(List<Region> response) {
                    List<Region> resultRegionList = new ArrayList<>();
                    // The total and the shared counter make processing run once, on the last city
                    // response, whatever order the responses come in. For example, 3 provinces
                    // register 3 observers, and only the onChanged that moves the count to 3
                    // processes and caches the list. An empty province list never reaches the
                    // count, so is_loading stays true.
                    int totalProvinces = response.size();
                    AtomicInteger completedRequests = new AtomicInteger(0);

                    for (Region province : response) {
                        resultRegionList.add(province);
                        cityInfoViewModel.getList(province.getRegionId()).observe(PersonalInfoEditActivity.this, new Observer<List<Region>>() {
                            @Override
                            public void onChanged(List<Region> cities) {
                                // A null city list still counts toward the total, so a province
                                // without cities does not hold back processing of the rest.
                                if (cities != null) {
                                    resultRegionList.addAll(cities);
                                }
                                if (completedRequests.incrementAndGet() == totalProvinces) {
                                    regionManager.processRegions(resultRegionList);
                                    Gson gson = new Gson();
                                    SecurePreferencesExample.saveSecureData(getApplicationContext(), "province_city", gson.toJson(resultRegionList));
                                    is_loading = false;
                                }
                            }
                        });
                    }
                }
            });
        }
    }


    private void initListener() {
        back.setOnClickListener(v -> {
            finish();
        });

        region.setOnClickListener(v -> {
            // The picker opens only after RegionManager has been filled from the cache or from the
            // network.
            if (is_loading) {
                ToastUtils.showToast(this, "正在加载城市数据,请稍后..");
            } else {
                showRegionPickerDialog();
            }
        });

        birthday.setOnClickListener(v -> {
            showDatePickerDialog();
        });

        gender.setOnClickListener(v -> {
            showGenderDialog();
        });

        avatar_container.setOnClickListener(v -> {
            openImagePicker();
        });

        save_change.setOnClickListener(v -> {
            // 表单验证
            if (Objects.isNull(nickname.getText().toString())||Objects.equals(nickname.getText().toString(), "")){
                ToastUtils.showToast(this, "昵称不能为空");
                return;
            }
            // The shown label is mapped back to the code the user-info observer decoded: 1, 2 and
            // 3 for the first three labels, and 0 for anything else, including the fourth label.
            Integer sex = 0;
            if (Objects.equals(gender.getText().toString(),"男")){
                sex = 1 ;
            }else if (Objects.equals(gender.getText().toString(),"女")){
                sex = 2 ;
            }else if (Objects.equals(gender.getText().toString(),"保密")){
                sex = 3 ;
            }else {
                sex = 0 ;
            }
            if (Objects.isNull(birthday.getText().toString())||Objects.equals(birthday.getText().toString(), "")){
                ToastUtils.showToast(this, "生日不能为空");
                return;
            }
            if (Objects.isNull(region.getText().toString())||Objects.equals(region.getText().toString(), "")){
                ToastUtils.showToast(this, "地区不能为空");
                return;
            }
            // The region text is "province,city", as written by the user-info observer and
            // updateUI. Index 0 is the province and index 1 is the city, which may be empty.
            String city = region.getText().toString().split(",", -1)[1];
            String province = region.getText().toString().split(",")[0];

            // avatar_urls may be the server avatar, the default fallback or the last uploaded URL.
            // The birthday is sent as the displayed text, in whichever format it was last set.
            EditPersonalInfoRequest editPersonalInfoRequest = new EditPersonalInfoRequest(avatar_urls,
                    birthday.getText().toString(),city,province,nickname.getText().toString(),sex);

            // A new LiveData is observed on each click. Each success shows the toast and stores
            // the nickname locally, and the next opening of this screen shows that nickname before
            // server data arrives.
            editPersonalInfoViewModel.getList(editPersonalInfoRequest).observe(this, new Observer<String>() {
                @Override
                public void onChanged(String s) {
                    ToastUtils.showToast(getApplicationContext(), "修改成功");
                    SecurePreferencesExample.saveSecureData(getApplicationContext(),"nickname",nickname.getText().toString());
                }
            });

            // This error observer is added again on every click; null or empty messages are
            // ignored.
            editPersonalInfoViewModel.getErrorMessage().observe(this, new Observer<String>() {
                @Override
                public void onChanged(String s) {
                    if (s != null && !s.isEmpty()){
                        ToastUtils.showToast(getApplicationContext(), s);
                    }
                }
            });

        });
    }

    // 显示性别选择对话框
    private void showGenderDialog() {
        // The array order decides the index passed as which. The labels must match the strings the
        // save handler compares against and the ones the user-info observer writes.
        final String[] genders = {"男", "女", "保密", "未知"};
        new AlertDialog.Builder(this)
                .setTitle("选择性别")
                .setItems(genders, (dialog, which) -> {
                    final String selectedGender = genders[which];
                    gender.setText(selectedGender);
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void openImagePicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("选择图片来源");
        builder.setItems(new String[]{"拍照", "从相册选择", "取消"}, (dialog, which) -> {
            switch (which) {
                case 0:
                    // Both sources cap the picked image at 1024 by 1024 pixels, and the result
                    // comes back through onActivityResult.
                    ImagePicker.Companion.with(this)
                            .cameraOnly()
                            .maxResultSize(1024, 1024)
                            .start();
                    break;
                case 1:
                    ImagePicker.Companion.with(this)
                            .galleryOnly()
                            .maxResultSize(1024, 1024)
                            .start();
                    break;
                case 2:
                    dialog.dismiss();
                    break;
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the result code is checked, not the request code.
        if (resultCode == RESULT_OK) {
            Uri fileUri = data.getData();
            File file = uriToFile(fileUri);
            if (file == null) {
                ToastUtils.showToast(getApplicationContext(), "上传图片失败");
                return;
            }
            // The file is sent as a single part under the form field name "multipart", using the
            // cached file's name as its file name.
            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            MultipartBody.Part filePart = MultipartBody.Part.createFormData("multipart", file.getName(), requestBody);

            RetrofitClient.getUserService().uploadFile(filePart).enqueue(new Callback<NormalResponse>() {
                @Override
                public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {
                    NormalResponse normalResponse = response.body();
                    // Only code 200 counts as a successful upload; an HTTP error has no body.
                    if (normalResponse == null || normalResponse.getCode() != 200) {
                        ToastUtils.showToast(getApplicationContext(), "上传图片失败");
                        return;
                    } else {
                        // data arrives as a generic object, so convert round-trips it through JSON
                        // to read the url field.
                        FileResponse fileResponse = convert(normalResponse.getData());
                        LoadImg.loadImage(avatar, fileResponse.getUrl());
                        avatar_urls = fileResponse.getUrl();
                        return;
                    }
                }

                @Override
                public void onFailure(Call<NormalResponse> call, Throwable throwable) {
                }
            });
        }
    }

    private File uriToFile(Uri uri) {
        // Only the last path segment of the name is kept, so a name containing directories still
        // lands directly in the cache directory.
        String fileName = new File(getFileName(uri)).getName();

        File cacheDir = getCacheDir();
        File file = new File(cacheDir, fileName);
        try {
            // Rejects a name that still resolves outside the cache directory, such as "..". Adding
            // the separator stops a sibling folder whose name starts with the cache directory's
            // name from passing.
            if (!file.getCanonicalPath().startsWith(cacheDir.getCanonicalPath() + File.separator)) {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // Copies the content in 1 KB chunks and overwrites any earlier file with the same name.
        // Both streams close when the block ends, and any IO error returns null.
        try (InputStream inputStream = getContentResolver().openInputStream(uri);
             OutputStream outputStream = new FileOutputStream(file)) {

            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return file;
    }

    /**
     * Serialising the source to JSON and parsing it back turns a generic map from the response
     * into a FileResponse. Fields that are absent from the JSON are left unset.
     */
    public static FileResponse convert(Object source) {
        Gson gson = new Gson();
        String json = gson.toJson(source);
        return gson.fromJson(json, FileResponse.class);
    }

    /**
     * Prefers the DISPLAY_NAME column from the content resolver. Without a row or that column, it
     * falls back to the last segment of the URI path, so a path /a/b/img.jpg gives img.jpg.
     */
    private String getFileName(Uri uri) {
        String result = null;
        String[] projection = {MediaStore.Images.Media.DISPLAY_NAME};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
            if (columnIndex != -1) {
                result = cursor.getString(columnIndex);
            }
            cursor.close();
        }
        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    // 显示地区选择对话框
    private void showRegionPickerDialog() {
        List<Region> provinces = regionManager.getProvinces();
        List<List<Region>> allCities = regionManager.getAllCities();

        // An empty province list stops here with a toast instead of opening an empty dialog.
        if (provinces.isEmpty()) {
            ToastUtils.showToast(this, "数据错误");
            return;
        }

        RegionPickerDialog dialog = new RegionPickerDialog(
                this, provinces, allCities, selectedProvince, selectedCity,
                new RegionPickerDialog.OnRegionSelectedListener() {
                    @Override
                    public void onRegionSelected(Region province, Region city) {
                        // Keeping the pair lets the next opening of the dialog start from it.
                        selectedProvince = province;
                        selectedCity = city;
                        updateUI();
                    }
                }
        );
        dialog.show();
    }

    // 更新UI显示
    private void updateUI() {
        // The text changes only when both parts are present. It uses the "province,city" form that
        // the save handler splits at the comma.
        if (selectedProvince != null && selectedCity != null) {
            String displayText = selectedProvince.getRegionName() + "," +
                    selectedCity.getRegionName();
            region.setText(displayText);
        }
    }

    private void showDatePickerDialog() {
        // 未选择过日期时使用当前日期作为默认值
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        // The month is kept 1-based, so Calendar's 0-based month gets 1 added. Each part falls
        // back to today on its own only while it is still 0.
        int defaultYear = selectedYear > 0 ? selectedYear : calendar.get(java.util.Calendar.YEAR);
        int defaultMonth = selectedMonth > 0 ? selectedMonth : calendar.get(java.util.Calendar.MONTH) + 1;
        int defaultDay = selectedDay > 0 ? selectedDay : calendar.get(java.util.Calendar.DAY_OF_MONTH);

        DatePickerBottomDialog dialog = new DatePickerBottomDialog(this, defaultYear, defaultMonth, defaultDay,
                new DatePickerBottomDialog.OnDateSelectedListener() {
                    @Override
                    public void onDateSelected(int year, int month, int dayOfMonth) {
                        selectedYear = year;
                        selectedMonth = month;
                        selectedDay = dayOfMonth;

                        // The displayed text, not the selected fields, is what the save handler
                        // sends as the birthday.
                        String dateStr = String.format("%d年%d月%d日", year, month, dayOfMonth);
                        birthday.setText(dateStr);
                    }

                    @Override
                    public void onCancel() {
                        // 取消选择
                    }
                });

        // 年份范围
        dialog.setDateRange(1900, 2100);
        // The width is set after show(), to the screen width less 100 pixels, with the height
        // wrapping the content.
        dialog.show();

        // 设置对话框宽度
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(
                    getResources().getDisplayMetrics().widthPixels - 100,
                    android.view.WindowManager.LayoutParams.WRAP_CONTENT
            );
        }
    }

    /**
     * Returns the picked date as zero-padded year-month-day, so 1990, 3, 7 gives 1990-03-07. It
     * returns an empty string until a date has been picked in the dialog.
     */
    public String getSelectedDate() {
        if (selectedYear > 0 && selectedMonth > 0 && selectedDay > 0) {
            return String.format("%04d-%02d-%02d", selectedYear, selectedMonth, selectedDay);
        }
        return "";
    }
}
