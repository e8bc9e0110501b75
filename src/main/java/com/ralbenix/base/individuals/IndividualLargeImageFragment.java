/*
 * Shows an individual's main photo full size and lets the user replace it with a camera capture,
 * uploading the new image and updating the shared view model. The host activity is cast to
 * IndividualInfoSuper throughout, and phone and tablet hosts are told apart by their exact class.
 * onCreate copies the first stored photo, or the host's default image, plus the session token and
 * individual id. onResume then draws the image and restyles the toolbar. A capture goes from
 * takeIndvPhoto to a fixed file, and onActivityResult encodes, uploads and shows that file.
 */
package com.ralbenix.base.individuals;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import com.ralbenix.base.API.StoreIndvPhotoAPI;
import com.ralbenix.base.BaseFragment;
import com.ralbenix.base.R;
import com.ralbenix.base.models.Photo;
import com.ralbenix.surancore.RalbenixApplication;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;

public class IndividualLargeImageFragment extends BaseFragment {

    View view;
    /**
     * Image drawn by fragmentSetup; stays null when onCreate finds no individual info or no
     * picture.
     */
    public Bitmap largeImage;

    /**
     * Set only when the individual and its picture were loaded in onCreate, so a non-zero value
     * also means the photo list exists.
     */
    int indvID;
    ImageView largeImageView;
    String token;
    String provision;
    /**
     * Reset to true on every fragmentSetup and cleared only when creating the capture file throws.
     */
    boolean takePhotoSuccess;

    /**
     * Written by createImageFile before the camera starts and read back when the capture result
     * arrives.
     */
    String currentPhotoPath;

    /**
     * Reads the model only when both the individual info and its picture are non-null; otherwise
     * every field keeps its default.
     */
    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            IndividualInfoSuper iis = (IndividualInfoSuper) activity;
            if (iis.individualInfoViewModel.individualInfo != null) {
                if (iis.individualInfoViewModel.individualInfo.indv.picture != null) {
                    if (iis.individualInfoViewModel.individualInfo.indv.picture.indvPhotos.size() >= 1) {
                        largeImage = iis.individualInfoViewModel.individualInfo.indv.picture.indvPhotos.get(0).indvPhoto;
                    } else {
                        largeImage = iis.defaultIndividualImage;
                    }
                    // Flags the host that the large image is showing.
                    iis.inLargeImage = true;
                    provision = ((RalbenixApplication) activity.getApplicationContext()).getProvisionCode();
                    token = ((RalbenixApplication) activity.getApplicationContext()).getToken();
                    indvID = iis.individualInfoViewModel.individualInfo.indv.id;
                }
            }
        }
    }

    /**
     * Options menu is enabled here so the take-photo and select-photo items reach
     * onOptionsItemSelected.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedinstanceState) {
        view = inflater.inflate(R.layout.fragment_individual_large_image, container, false);
        setHasOptionsMenu(true);
        largeImageView = view.findViewById(R.id.large_image);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The token is fetched again on every resume, so a token renewed while paused is picked
        // up.
        token = ((RalbenixApplication) getActivity().getApplication()).getToken();
        if (getActivity() != null) {
            if (((RalbenixApplication) (getActivity().getApplication())).getConnectionInfo() != null) {
                fragmentSetup();
            }
        }
    }

    /**
     * Runs only when the application has connection info and needs largeImageView from
     * onCreateView.
     */
    public void fragmentSetup() {
        takePhotoSuccess = true;
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        setImageNavBar();
        largeImageView.setImageBitmap(largeImage);
    }

    /**
     * Only request code 1313 from this fragment's own startActivityForResult arrives here; demo
     * sessions ignore every result.
     */
    @Override
    public void onActivityResult(int callbackIndex, int resultCode, Intent data) {
        super.onActivityResult(callbackIndex, resultCode, data);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            boolean isDemo = ((RalbenixApplication) activity.getApplication()).isDemo();
            if (isDemo == false) {
                Photo photo = new Photo();
                // Stamped with the local Date string at the time the result arrives.
                photo.dateModified = new Date().toString();
                // 1313 must match the request code passed to startActivityForResult in
                // takeIndvPhoto. A photo taken before the individual and picture were loaded
                // (indvID still 0) is not used.
                if (callbackIndex == 1313 && resultCode == Activity.RESULT_OK && indvID != 0) {
                    // Upload and display read the same file separately; a null encoding skips the
                    // upload but still tries to show the image.
                    String photoEncode = encodePhoto(currentPhotoPath);
                    if (photoEncode != null) {
                        StoreIndvPhotoAPI api = new StoreIndvPhotoAPI(getSession(), indvID, photoEncode);
                        // This fragment receives the API's session response.
                        api.sessionResponseHandler = this;
                        api.execute();
                    }
                    // Decoded again for display; on Samsung devices it is passed through the
                    // host's updatedImage with the file path, as the upload copy is.
                    Bitmap bitmap = BitmapFactory.decodeFile(currentPhotoPath);
                    if (Build.MANUFACTURER.toLowerCase().contains("samsung")) {
                        bitmap = ((IndividualInfoSuper) getActivity()).updatedImage(bitmap, currentPhotoPath);
                    }
                    if (bitmap != null) {
                        photo.indvPhoto = bitmap;
                        largeImage = bitmap;
                        largeImageView.setImageBitmap(bitmap);
                        largeImageView.invalidate();
                    }

                    // Slot 0 is the photo that both this fragment and the personal tab display, so
                    // it is replaced, or added when the list is empty.
                    IndividualInfoSuper iis = (IndividualInfoSuper) activity;
                    if (iis.individualInfoViewModel.individualInfo.indv.picture.indvPhotos.size() >= 1) {
                        iis.individualInfoViewModel.individualInfo.indv.picture.indvPhotos.set(0, photo);
                    } else {
                        iis.individualInfoViewModel.individualInfo.indv.picture.indvPhotos.add(0, photo);
                    }

                    // Tells the host that the stored photo differs from the loaded one.
                    iis.indvPhotoChanged = true;

                    if (getActivity().getClass() == IndividualInfoTablet.class) {
                        ((IndividualInfoTablet) activity).onBackPressed();
                    }
                } else {
                    // A cancelled or unused capture or any other request code still leaves the
                    // large image on a tablet.
                    if (getActivity().getClass() == IndividualInfoTablet.class) {
                        ((IndividualInfoTablet) activity).onBackPressed();
                    }
                }
            }
        }
    }

    /**
     * Returns null when the file cannot be opened or decoded. Otherwise the bitmap is recompressed
     * as JPEG at quality 50 and Base64-encoded with NO_WRAP, giving one string without line
     * breaks.
     */
    private String encodePhoto(String ImagePath) {
        String encoded = null;
        File imageFile = new File(ImagePath);
        BufferedInputStream bufferedInputStream = null;
        try {
            FileInputStream fileInputStream = new FileInputStream(imageFile);
            bufferedInputStream = new BufferedInputStream(fileInputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (bufferedInputStream != null) {
            Bitmap bitmap = BitmapFactory.decodeStream(bufferedInputStream);
            if (Build.MANUFACTURER.toLowerCase().contains("samsung")) {
                bitmap = ((IndividualInfoSuper) getActivity()).updatedImage(bitmap, currentPhotoPath);
            }
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            if (bitmap != null) {
                // Quality 50 trades image detail for a smaller upload.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                encoded = Base64.encodeToString(byteArray, Base64.NO_WRAP);
            }
        }
        return encoded;
    }

    /**
     * Turns the shared toolbar into a close bar with no title and a cancel icon. It closes and
     * locks the drawer so it cannot be swiped open over the image.
     */
    public void setImageNavBar() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            IndividualInfoSuper iis = (IndividualInfoSuper) activity;
            Toolbar toolbar = iis.toolbar;
            toolbar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.primary_text));
            toolbar.setTitle(null);
            toolbar.setNavigationIcon(R.drawable.cancel);
            iis.drawerLayout.closeDrawers();
            iis.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            ((AppCompatActivity) activity).setSupportActionBar(toolbar);
            ((AppCompatActivity) activity).getSupportActionBar().setHomeButtonEnabled(true);
            ((AppCompatActivity) activity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AppCompatActivity) activity).getSupportActionBar().setTitle(null);
            // Close clears needsNavigationDrawer and then goes back through the host, which pops
            // the large-image fragment off the back stack.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((IndividualInfoSuper) getActivity()).needsNavigationDrawer = false;
                    if (getActivity().getClass() == IndividualInfoPhone.class) {
                        ((IndividualInfoPhone) getActivity()).onBackPressed();
                    } else {
                        ((IndividualInfoTablet) getActivity()).onBackPressed();
                    }
                }
            });
        }
    }

    /**
     * Camera and storage items first show a dialog when the permission is denied. Otherwise they
     * start the capture or the gallery picker.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.take_photo) {
            boolean permission = ContextCompat.checkSelfPermission(this.getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED;
            if (permission == true) {
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom));
                builder.setTitle("You haven't set up the camera permission yet.");
                builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            } else {
                boolean hasPermission = ContextCompat.checkSelfPermission(this.getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
                if (hasPermission == true) {
                    takeIndvPhoto();
                    // After a failed file creation, error 14 is shown and false reports the item
                    // as not handled.
                    if (!takePhotoSuccess) {
                        ((RalbenixApplication) getActivity().getApplication()).displayError(14);
                        return false;
                    }
                }
            }
            return super.onOptionsItemSelected(item);

        } else if (item.getItemId() == R.id.select_photo) {
            // Same flow as the camera item, but gated on READ_EXTERNAL_STORAGE.
            boolean permission = ContextCompat.checkSelfPermission(this.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED;
            if (permission) {
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom));
                builder.setTitle("You haven't set up the storage permission yet.");
                builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            } else {
                boolean hasPermission = ContextCompat.checkSelfPermission(this.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                if (hasPermission) {
                    selectIndvPhoto();
                    return super.onOptionsItemSelected(item);
                }
            }
            return super.onOptionsItemSelected(item);
        } else if (item.getItemId() == R.id.home) {
            // The home item finishes the whole host activity rather than only leaving this
            // fragment.
            if (getActivity() != null)
                getActivity().finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Starts only if some app can handle ACTION_IMAGE_CAPTURE. EXTRA_OUTPUT makes the camera write
     * the full-size image to the given file instead of returning a thumbnail.
     */
    public void takeIndvPhoto() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Uri photoURI;
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (cameraIntent.resolveActivity((activity).getPackageManager()) != null) {
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    ex.printStackTrace();
                    takePhotoSuccess = false;
                }
                if (photoFile != null) {
                    // The file is shared through a FileProvider content URI; the authority string
                    // must match the provider declared for the app.
                    photoURI = FileProvider.getUriForFile(this.getContext(), "BaseApplication.com.ralbenix.base.provider", photoFile);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    IndividualInfoSuper iis = (IndividualInfoSuper) activity;
                    // Started from the fragment, so the result comes back to this fragment's
                    // onActivityResult with code 1313.
                    startActivityForResult(cameraIntent, 1313);

                }
            }
        }
    }

    /**
     * Started on the activity with code 1315, so the picked image is delivered to the activity's
     * onActivityResult, not to this fragment's.
     */
    public void selectIndvPhoto() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Intent selectImageIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            IndividualInfoSuper iis = (IndividualInfoSuper) activity;
            (activity).startActivityForResult(selectImageIntent, 1315);
        }
    }

    /**
     * Every capture uses the same file name in the public Pictures directory, so each new photo
     * overwrites the last one and currentPhotoPath always points at it.
     */
    private File createImageFile() throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image = new File(dir.getAbsolutePath() + "/photoFromCamera");
        Uri uri = Uri.fromFile(image);
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }
}
