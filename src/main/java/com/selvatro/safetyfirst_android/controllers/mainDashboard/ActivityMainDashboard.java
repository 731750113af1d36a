package com.selvatro.safetyfirst_android.controllers.mainDashboard;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvatro.safetyfirst_android.R;
import com.selvatro.safetyfirst_android.bases.BaseActivity;
import com.selvatro.safetyfirst_android.controllers.accidents.dashboard.ActivityAccidentDashboard;
import com.selvatro.safetyfirst_android.controllers.firewatch.ActivityFireWatchScan;
import com.selvatro.safetyfirst_android.controllers.hotwork.list.ActivityHotWorkList;
import com.selvatro.safetyfirst_android.controllers.safetyRemarks.dashboard.ActivityDashboard;
import com.selvatro.safetyfirst_android.helpers.PermissionHelper;
import com.selvatro.safetyfirst_android.interfaces.RecyclerViewClickListener;
import com.selvatro.safetyfirst_android.services.DashboardAPIRequestService;

import java.util.ArrayList;
import java.util.List;

/**
 * Main dashboard, the first screen after login for non-vendors. It shows one tile per module and
 * opens the module's screen on a click. The options menu holds the logout.
 */
public class ActivityMainDashboard extends BaseActivity implements RecyclerViewClickListener<Object> {

    private static final int REQUEST_CODE_PERMISSIONS = 2001;

    /**
     * The fire watch scanner opens the camera but never asks for it, so the permission is asked
     * here before that screen starts.
     */
    String[] PERMISSIONS = {Manifest.permission.CAMERA};

    private RelativeLayout relativeParent;
    private RecyclerView rvTools;
    private List<String> toolList;

    @Override
    protected void initData(Intent intent) {
        toolList = new ArrayList<>();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_dashboard;
    }

    @Override
    protected void initViews() {
        relativeParent = (RelativeLayout) findViewById(R.id.relativeParent);
        rvTools = (RecyclerView) findViewById(R.id.rvTools);

        // AdapterTool picks each tile's icon by comparing with these same strings.
        toolList.add(getString(R.string.main_label_safety_remarks));
        toolList.add(getString(R.string.main_label_accidents));
        toolList.add(getString(R.string.main_label_firewatch));
        toolList.add(getString(R.string.main_label_hw_permit));

        rvTools.setLayoutManager(new GridLayoutManager(this, 2));
        rvTools.setAdapter(new AdapterTool(this, toolList, this));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBar();
        // The pick lists of the forms (areas, decks, disciplines, people ...) are downloaded once
        // per login, here rather than in onResume so the service does not run beside the sync
        // dialog on every return.
        startService(new Intent(this, DashboardAPIRequestService.class));
    }

    private void setActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.app_name));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_dashboard, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionLogout:
                // The dialog stops the service, wipes the local data and returns to the login.
                showLogoutAccountDialog();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The tiles hand back their label string, which decides the screen to open.
     */
    @Override
    public void onRecyclerItemClick(int position, Object object) {
        String tool = (String) object;
        if (tool.equals(getString(R.string.main_label_safety_remarks))) {
            goToScreen(ActivityDashboard.class);
        } else if (tool.equals(getString(R.string.main_label_accidents))) {
            goToScreen(ActivityAccidentDashboard.class);
        } else if (tool.equals(getString(R.string.main_label_firewatch))) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                checkPermission();
            else
                goToScreen(ActivityFireWatchScan.class);
        } else if (tool.equals(getString(R.string.main_label_hw_permit))) {
            goToScreen(ActivityHotWorkList.class);
        }
    }

    private void goToScreen(Class className) {
        Intent intent = new Intent(getApplicationContext(), className);
        startActivity(intent);
    }

    /**
     * Opens the fire watch scanner at once if the camera is allowed. Otherwise it asks, and the
     * flow continues in onRequestPermissionsResult.
     */
    private void checkPermission() {
        if (!PermissionHelper.hasPermissions(getApplicationContext(), PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_CODE_PERMISSIONS);
        } else {
            goToScreen(ActivityFireWatchScan.class);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_PERMISSIONS:
                // An empty result means the request was cancelled, which counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    goToScreen(ActivityFireWatchScan.class);
                } else {
                    showSnackbar();
                }
                break;
        }
    }

    /**
     * The RETRY action asks for the camera again.
     */
    private void showSnackbar() {
        Snackbar snackbar = Snackbar
                .make(relativeParent, "Permission Denied!", Snackbar.LENGTH_LONG)
                .setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        checkPermission();
                    }
                });

        snackbar.setActionTextColor(Color.GREEN);
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.YELLOW);
        snackbar.show();
    }

    @Override
    protected void handleCommonAPI(int requestCode) {

    }

    @Override
    protected void handleRefreshToken() {

    }

    @Override
    protected void handleNotification(String message) {
        Snackbar snackbar = Snackbar.make(relativeParent, message, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_300));
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.amber_500));
        snackbar.show();
    }
}
