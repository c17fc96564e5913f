/*
 * Holds one Treasure that the form rows edit directly through text watchers and list listeners,
 * plus a map of the photo files picked in this session. onCreate reads the extras, restores any
 * saved state, then loads or creates the treasure. onTreasureReady builds the form, takes a
 * snapshot of the fields and loads the photos. Saving checks the title and the network, may first
 * pass through the broadcast screen for a new lost or found item, then saves on a worker thread
 * and judges success from the returned object. Back compares the current fields with the snapshot
 * and asks before discarding.
 */
package com.pritaro.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pritaro.R;
import com.pritaro.adapter.TouchImageAdapter;
import com.pritaro.adapter.TreasureEditorAdapter;
import com.pritaro.database.parse.TreasureWorker;
import com.pritaro.database.parse.TreasureWorkerLocal;
import com.pritaro.dialog.DialogFactory;
import com.pritaro.enums.Category;
import com.pritaro.enums.EyeColor;
import com.pritaro.enums.Gender;
import com.pritaro.enums.HairColor;
import com.pritaro.enums.PetColor;
import com.pritaro.enums.Size;
import com.pritaro.enums.SkinColor;
import com.pritaro.enums.Status;
import com.pritaro.fragment.FoundTreasureFragment;
import com.pritaro.fragment.MissingTreasuresFragment;
import com.pritaro.fragment.message.reply_message.ReplyMessageFragment;
import com.pritaro.global.SharedPreferences;
import com.pritaro.listener.ApiCallback;
import com.pritaro.model.FLMessage;
import com.pritaro.model.Treasure;
import com.pritaro.utils.ActivityAnimationHelper;
import com.pritaro.utils.NetworkUtils;
import com.pritaro.utils.PurchaseUtil;
import com.pritaro.utils.TreasureComparator;
import com.pritaro.utils.io.ImageLoaderProvider;
import com.pritaro.view.CirclePageIndicator;
import com.pritaro.view.ExtendedViewPager;
import com.pritaro.view.TextWatcherExt;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Creates a treasure of a leaf category ("category_id") or edits one of the user's treasures
 * ("treasure_id"). The form rows depend on the category; up to three photos come from the camera or
 * the gallery. Saving runs off the UI thread and ends with RESULT_OK. "extra_fragment" names the
 * screen the flow started from; a new treasure leads back to it in MainActivity, and one from the
 * Missing or Found list is first broadcast to all as lost or found.
 */
public class TreasureEditorActivity extends BaseActivity implements View.OnClickListener,
        TouchImageAdapter.ImageClickListener {

    public static final String EXTRA_CATEGORY_ID = "category_id";
    public static final String EXTRA_TREASURE_ID = "treasure_id";

    /**
     * Bundle keys for the pinned treasure's uuid, the picked photo files and the pending camera
     * file.
     */
    private static final String STATE_UUID = "state_uuid";
    private static final String STATE_FILES = "state_files";
    private static final String STATE_PHOTO = "state_photo";

    /**
     * The three request codes differ, so onActivityResult can tell camera, gallery and broadcast
     * results apart.
     */
    private static final int REQUEST_TAKE_PHOTO = 1;
    private static final int REQUEST_SELECT_PICTURE = 2;
    private static final int REQUEST_BROADCAST = 3;

    /**
     * The three photo slots in pager order; a pager page index is the index into this array.
     */
    private static final String[] IMAGE_KEYS = {Treasure.IMAGE1_DATA_PROPERTY,
            Treasure.IMAGE2_DATA_PROPERTY, Treasure.IMAGE3_DATA_PROPERTY};

    private ScrollView svContainer;
    private ProgressBar pbProgress;
    private LinearLayout llFieldsContainer;
    private ExtendedViewPager vpImages;
    private CirclePageIndicator cpIndicator;
    private TextView tvTransfer;
    private ProgressDialog mProgressDialog;

    private TouchImageAdapter mImageAdapter;
    private Treasure mTreasure;
    /**
     * Field values taken in onTreasureReady, which isChanged compares with the current ones.
     */
    private HashMap mStartState;
    /** New photo files, keyed by the Treasure image property they replace. */
    private HashMap<String, File> mFiles = new HashMap<>();
    /**
     * Camera target file; it is kept across recreation under STATE_PHOTO so the camera result can
     * still find it.
     */
    private File mPhotoFile;
    /**
     * Pager page tapped before the photo menu opened; setImage clamps it to the pages that exist.
     */
    private int mImageIndex;

    /**
     * 0 when the extra is absent.
     */
    private int mCategoryId;
    private String mTreasureId;
    private String mFromFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_treasure_editor);
        checkExtras();
        findUI();
        setUpActionBar();
        // restoreState runs before initTreasure, so a treasure read back from the local datastore
        // takes priority over the id and category extras.
        restoreState(savedInstanceState);
        initTreasure();
    }

    @Override
    public int getContainerId() {
        return 0;
    }

    private void checkExtras() {
        Intent intent = getIntent();
        mCategoryId = intent.getIntExtra(EXTRA_CATEGORY_ID, 0);
        mTreasureId = intent.getStringExtra(EXTRA_TREASURE_ID);
        mFromFragment = intent.getStringExtra("extra_fragment");
    }

    private void findUI() {
        svContainer = (ScrollView) findViewById(R.id.svContainer_ATE);
        pbProgress = (ProgressBar) findViewById(R.id.pbProgress_ATE);
        llFieldsContainer = (LinearLayout) findViewById(R.id.llFieldsContainer_ATE);
        vpImages = (ExtendedViewPager) findViewById(R.id.vpViewPager_ATE);
        cpIndicator = (CirclePageIndicator) findViewById(R.id.cpIndicator_ATE);
        tvTransfer = (TextView) findViewById(R.id.tvTransfer_ATE);
        tvTransfer.setOnClickListener(this);
    }

    private void setUpActionBar() {
        initActionBar();
        setActionBarTitle(getString(R.string.title_activity_treasure_editor));
        setActionBarBackButtonEnable(true);
        setActionBarMenuButtonListener(this);
        setActionButtonVisible(true);
        setActionButtonTitle(getString(R.string.save));
        setActionBarActionListener(this);
    }

    /**
     * After a recreation the treasure being edited is read back from the local datastore by its
     * uuid, with the photos picked so far.
     */
    @SuppressWarnings("unchecked")
    private void restoreState(Bundle _state) {
        if (_state == null) {
            return;
        }
        if (_state.getSerializable(STATE_FILES) != null) {
            // The Bundle keeps the HashMap as a Serializable, hence the unchecked cast.
            mFiles = (HashMap<String, File>) _state.getSerializable(STATE_FILES);
        }
        if (_state.getString(STATE_PHOTO) != null) {
            mPhotoFile = new File(_state.getString(STATE_PHOTO));
        }
        String uuid = _state.getString(STATE_UUID);
        if (uuid != null) {
            // If the lookup gives null, initTreasure falls back to the id or category extras.
            mTreasure = TreasureWorkerLocal.getMissingTreasureByUUID(uuid);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mTreasure != null) {
            // A uuid is assigned on the first save of state so that restoreState can find the
            // local copy again.
            if (mTreasure.getUuidString() == null) {
                mTreasure.setUuid();
            }
            // Pinning keeps the unsaved edits in the local datastore; it runs in the background,
            // so it may complete after this method returns.
            mTreasure.pinInBackground();
            outState.putString(STATE_UUID, mTreasure.getUuidString());
        }
        // mFiles is put in every saved state, empty or not.
        outState.putSerializable(STATE_FILES, mFiles);
        if (mPhotoFile != null) {
            outState.putString(STATE_PHOTO, mPhotoFile.getAbsolutePath());
        }
    }

    private void initTreasure() {
        // Priority: a restored treasure, then one loaded by id, then a new one for the category.
        if (mTreasure != null) {
            onTreasureReady();
        } else if (mTreasureId != null) {
            // The form stays hidden until the treasure arrives; loadImages shows it again when the
            // photos are set.
            setProgressVisible(true);
            ApiCallback callback = new ApiCallback() {
                @Override
                public void onSuccess(ParseObject result) {
                    mTreasure = new Treasure(result);
                    onTreasureReady();
                }

                @Override
                public void onError(ParseException e) {
                    Toast.makeText(TreasureEditorActivity.this, R.string.default_error, Toast.LENGTH_SHORT).show();
                    finish();
                }
            };
            // Online, the treasure is fetched from the server and also stored locally; offline,
            // only the local copy is read.
            if (NetworkUtils.isNetworkAvailable(this)) {
                TreasureWorker.getTreasureByIdInBackgroundAndSaveLocal(mTreasureId, callback);
            } else {
                TreasureWorkerLocal.getTreasureByIdInBackroundFromLocalData(mTreasureId, callback);
            }
        } else {
            // A new treasure is placed at the device's last known location.
            mTreasure = new Treasure(this);
            // A leaf of a parent category stores the parent as category; a top-level leaf is both.
            Category category = Category.getCategoryByCategoryId(mCategoryId);
            mTreasure.setSubCategory(mCategoryId);
            // E.g. when the leaf's parent is ALL_CATEGORY_ID, category and sub-category both
            // become mCategoryId; otherwise the category is the parent's id.
            mTreasure.setCategory(category.getParentId() == Category.ALL_CATEGORY_ID
                    ? category.getCategoryId() : category.getParentId());
            onTreasureReady();
        }
    }

    private void onTreasureReady() {
        Category category = Category.getCategoryByCategoryId(mTreasure.getSubCategory());
        if (category != null) {
            setActionBarTitle(getString(category.getStringResource()));
        }
        buildForm(category);
        // Transfer is offered only for a treasure already stored, which has an id, and that is not
        // waiting for a purchase.
        tvTransfer.setVisibility(mTreasure.getId() != null && !mTreasure.isWaitingForBuy() ? View.VISIBLE : View.GONE);
        // Filling the form runs the watchers, so the snapshot that tells edits apart is taken after.
        mTreasure.setChangedData(false);
        mStartState = TreasureComparator.getTreasureFields(mTreasure);
        loadImages();
    }

    // --------------------------------------------------
    // Form
    // --------------------------------------------------

    private void buildForm(Category _category) {
        // Old rows are cleared first; with a null category the container stays empty, without even
        // the description row.
        llFieldsContainer.removeAllViews();
        TreasureEditorAdapter adapter = new TreasureEditorAdapter(llFieldsContainer);
        if (_category == null) {
            return;
        }
        switch (_category) {
            case PERSON:
                addText(adapter, R.id.name_edit_text, R.string.name, mTreasure.getName());
                addGender(adapter);
                addText(adapter, R.id.age_edit_text, R.string.age, mTreasure.getAge());
                addText(adapter, R.id.height_edit_text, R.string.height, mTreasure.getHeight());
                addSize(adapter);
                addHairColor(adapter);
                addEyeColor(adapter);
                addSkinColor(adapter);
                addText(adapter, R.id.physique_edit_text, R.string.physique, mTreasure.getCharacteristic());
                addText(adapter, R.id.marks_edit_text, R.string.marks, mTreasure.getMarks());
                break;
            case CAT:
            case DOG:
            case HORSE:
            case ANIMAL_OTHER:
                // The table name goes with both breed rows; ANIMAL_OTHER gets null from
                // getBreedTable.
                String breedTable = getBreedTable(_category);
                addText(adapter, R.id.name_edit_text, R.string.name, mTreasure.getName());
                addGender(adapter);
                adapter.addView(R.id.breed_edit_1_text, R.string.breed, 0, mTreasure.getBreed1(),
                        new TextWatcherExt(R.id.breed_edit_1_text, mTreasure), breedTable);
                adapter.addView(R.id.breed_edit_2_text, R.string.breed_2, 0, mTreasure.getBreed2(),
                        new TextWatcherExt(R.id.breed_edit_2_text, mTreasure), breedTable);
                addPetColors(adapter);
                addSize(adapter);
                addText(adapter, R.id.age_edit_text, R.string.age, mTreasure.getAge());
                addText(adapter, R.id.chip_edit_text, R.string.chip, mTreasure.getChip());
                if (_category == Category.HORSE) {
                    addText(adapter, R.id.withers_edit_text, R.string.withers, mTreasure.getWithers());
                    addText(adapter, R.id.mane_edit_text, R.string.mane, mTreasure.getMane());
                    addText(adapter, R.id.rider_edit_text, R.string.rider, mTreasure.getRider());
                }
                addText(adapter, R.id.marks_edit_text, R.string.marks, mTreasure.getMarks());
                break;
            case CAR:
            case BICYCLE:
            case MOTORCYCLE:
            case VEHICLE_OTHER:
                // VEHICLE_OTHER gets null from getBrandTable.
                String brandTable = getBrandTable(_category);
                adapter.addView(R.id.manufacturer_edit_text, R.string.manufacturer, 0, mTreasure.getManufacturer(),
                        new TextWatcherExt(R.id.manufacturer_edit_text, mTreasure), brandTable);
                adapter.addView(R.id.model_edit_text, R.string.model, 0, mTreasure.getModel(),
                        new TextWatcherExt(R.id.model_edit_text, mTreasure), brandTable);
                addText(adapter, R.id.year_of_manufacture_edit_text, R.string.year_of_manufacture, mTreasure.getYearOfManufacture());
                addText(adapter, R.id.colors_edit_text, R.string.colors, mTreasure.getColors());
                // Bicycles get their own rows; the other vehicles get plate, fuel and capacity,
                // and then motorcycle rows or the car-style rows.
                if (_category == Category.BICYCLE) {
                    addText(adapter, R.id.type_edit_text, R.string.type, mTreasure.getType());
                    addText(adapter, R.id.shifters_edit_text, R.string.shifters, mTreasure.getShifters());
                    addText(adapter, R.id.wheels_edit_text, R.string.wheels, mTreasure.getWheels());
                    addText(adapter, R.id.serial_edit_text, R.string.serial, mTreasure.getSerial());
                } else {
                    addText(adapter, R.id.plate_edit_text, R.string.plate, mTreasure.getPlate());
                    addText(adapter, R.id.fuel_edit_text, R.string.fuel, mTreasure.getFuel());
                    addText(adapter, R.id.cubic_capacity_edit_text, R.string.cubic_capacity, mTreasure.getCubicCapacity());
                    if (_category == Category.MOTORCYCLE) {
                        addText(adapter, R.id.starter_edit_text, R.string.starter, mTreasure.getStarter());
                        addText(adapter, R.id.seat_edit_text, R.string.seat, mTreasure.getSeat());
                    } else {
                        addText(adapter, R.id.drive_edit_text, R.string.drive, mTreasure.getDrive());
                        addText(adapter, R.id.number_of_doors_edit_text, R.string.number_of_doors, mTreasure.getNumberOfDoors());
                        addText(adapter, R.id.spoiler_edit_text, R.string.spoiler, mTreasure.getSpoiler());
                    }
                }
                addText(adapter, R.id.condition_edit_text, R.string.condition, mTreasure.getCondition());
                addText(adapter, R.id.marks_edit_text, R.string.marks, mTreasure.getMarks());
                break;
            default:
                addText(adapter, R.id.name_edit_text, R.string.name, mTreasure.getName());
                addText(adapter, R.id.type_edit_text, R.string.type, mTreasure.getType());
                addPetColors(adapter);
                addText(adapter, R.id.serial_edit_text, R.string.serial, mTreasure.getSerial());
                addText(adapter, R.id.condition_edit_text, R.string.condition, mTreasure.getCondition());
                addText(adapter, R.id.marks_edit_text, R.string.marks, mTreasure.getMarks());
                break;
        }
        // The description row is added last for every category, after setDivider(false).
        adapter.setDivider(false);
        addText(adapter, R.id.description_edit_text, R.string.description, mTreasure.getDescription());
    }

    private void addText(TreasureEditorAdapter _adapter, int _id, int _label, String _value) {
        // Each watcher receives the row's own view id and the shared mTreasure, so typing writes
        // into the treasure without any save step.
        _adapter.addView(_id, _label, 0, _value, new TextWatcherExt(_id, mTreasure));
    }

    private String getBreedTable(Category _category) {
        switch (_category) {
            case CAT:
                return "ListCatBrand";
            case DOG:
                return "ListDogBrand";
            case HORSE:
                return "ListHorseBrand";
            default:
                return null;
        }
    }

    private String getBrandTable(Category _category) {
        switch (_category) {
            case CAR:
                return "ListCarBrand";
            case MOTORCYCLE:
                return "ListBikeBrand";
            case BICYCLE:
                return "ListBicycleBrand";
            default:
                return null;
        }
    }

    private void addGender(TreasureEditorAdapter _adapter) {
        Gender gender = Gender.findByParseValue(mTreasure.getGender());
        // -1 selects nothing when the stored value matches no Gender; positions are enum ordinals,
        // which onItemClick maps back through values()[position].
        _adapter.addView(R.string.gender, Gender.getListMap(), gender == null ? -1 : gender.ordinal(),
                new TreasureEditorAdapter.ListValueClickListener() {
                    @Override
                    public void onItemClick(int position, boolean selected) {
                        // Deselecting clears the stored gender to null.
                        mTreasure.setGender(selected ? Gender.values()[position].getParseValue() : null);
                        mTreasure.setChangedData(true);
                    }
                });
    }

    private void addSize(TreasureEditorAdapter _adapter) {
        Size size = Size.findByParseValue(mTreasure.getWeight());
        _adapter.addView(R.string.size, Size.getListMap(), size == null ? -1 : size.ordinal(),
                new TreasureEditorAdapter.ListValueClickListener() {
                    @Override
                    public void onItemClick(int position, boolean selected) {
                        // The chosen Size is stored in the treasure's weight field; deselecting
                        // stores null.
                        mTreasure.setWeight(selected ? Size.values()[position].getParseValue() : null);
                        mTreasure.setChangedData(true);
                    }
                });
    }

    private void addHairColor(TreasureEditorAdapter _adapter) {
        HairColor color = HairColor.findByParseValue(mTreasure.getHairColor());
        _adapter.addView(R.string.hair_color, HairColor.getListMap(), color == null ? -1 : color.ordinal(),
                new TreasureEditorAdapter.ListValueClickListener() {
                    @Override
                    public void onItemClick(int position, boolean selected) {
                        // Colour fields hold ints, so deselecting stores -1 rather than null.
                        mTreasure.setHairColor(selected ? HairColor.values()[position].getParseValue() : -1);
                        mTreasure.setChangedData(true);
                    }
                });
    }

    private void addEyeColor(TreasureEditorAdapter _adapter) {
        EyeColor color = EyeColor.findByParseValue(mTreasure.getEyeColor());
        _adapter.addView(R.string.eye_color, EyeColor.getListMap(), color == null ? -1 : color.ordinal(),
                new TreasureEditorAdapter.ListValueClickListener() {
                    @Override
                    public void onItemClick(int position, boolean selected) {
                        mTreasure.setEyeColor(selected ? EyeColor.values()[position].getParseValue() : -1);
                        mTreasure.setChangedData(true);
                    }
                });
    }

    private void addSkinColor(TreasureEditorAdapter _adapter) {
        SkinColor color = SkinColor.findByParseValue(mTreasure.getSkinColor());
        _adapter.addView(R.string.skin_color, SkinColor.getListMap(), color == null ? -1 : color.ordinal(),
                new TreasureEditorAdapter.ListValueClickListener() {
                    @Override
                    public void onItemClick(int position, boolean selected) {
                        mTreasure.setSkinColor(selected ? SkinColor.values()[position].getParseValue() : -1);
                        mTreasure.setChangedData(true);
                    }
                });
    }

    private void addPetColors(TreasureEditorAdapter _adapter) {
        // Several colours can be chosen at once; each tap adds or removes a single colour value.
        _adapter.addViewMultipleChoice(R.string.colors, PetColor.getListMap(), mTreasure.getColorsIndexesList(),
                new TreasureEditorAdapter.ListValueClickListener() {
                    @Override
                    public void onItemClick(int position, boolean selected) {
                        String color = PetColor.values()[position].getParseValue();
                        if (selected) {
                            mTreasure.addColor(color);
                        } else {
                            mTreasure.removeColor(color);
                        }
                        mTreasure.setChangedData(true);
                    }
                });
    }

    // --------------------------------------------------
    // Photos
    // --------------------------------------------------

    /**
     * Stored photos are downloaded and picked ones decoded off the UI thread; the pager then shows
     * them with one empty slot while fewer than three exist.
     */
    private void loadImages() {
        // A new adapter is built on each call, so photos from an earlier load are dropped.
        mImageAdapter = new TouchImageAdapter(new ArrayList<Object>(), this);
        mImageAdapter.setImageClickListener(this);
        vpImages.setAdapter(mImageAdapter);
        cpIndicator.setViewPager(vpImages);
        // Read on the UI thread before the worker starts; the worker uses it together with mFiles.
        final ParseObject parseObject = mTreasure.getParseObject();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Object> images = new ArrayList<>();
                for (String key : IMAGE_KEYS) {
                    Bitmap bitmap = null;
                    // A photo picked in this session takes priority over the stored one under the
                    // same key.
                    if (mFiles.get(key) != null) {
                        bitmap = ImageLoaderProvider.getInstance(TreasureEditorActivity.this).decodeFile(mFiles.get(key));
                    } else if (parseObject.getParseFile(key) != null) {
                        bitmap = ImageLoaderProvider.getInstance(TreasureEditorActivity.this)
                                .decodeFile(TreasureWorker.getTreasureImage(parseObject, key));
                    }
                    if (bitmap == null) {
                        // Slots are read in order and the loop stops at the first empty one; e.g.
                        // with only slots 1 and 3 filled, the pager shows one photo.
                        break;
                    }
                    images.add(bitmap);
                }
                // The adapter, indicator and progress view are touched only on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mImageAdapter.setImagesList(images);
                        cpIndicator.notifyDataSetChanged();
                        setProgressVisible(false);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onClickListener(ImageView imageView) {
        // Saved before the dialog opens, because the result arrives in a later callback.
        mImageIndex = vpImages.getCurrentItem();
        new AlertDialog.Builder(this)
                .setTitle(R.string.add_photo)
                .setItems(R.array.photoMenuArray, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Item 0 takes a photo, item 1 picks one from the gallery.
                        if (i == 0) {
                            dispatchTakePictureIntent();
                        } else {
                            startActivityForResult(new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_SELECT_PICTURE);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) == null) {
            return;
        }
        try {
            mPhotoFile = ImageLoaderProvider.getInstance(this).createPhotoFile(getApplicationContext());
        } catch (IOException e) {
            // Without a target file the camera is not started.
            Toast.makeText(this, R.string.service_not_respond, Toast.LENGTH_LONG).show();
            return;
        }
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhotoFile));
        startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        // If no camera file was set up, the camera result is ignored.
        if (requestCode == REQUEST_TAKE_PHOTO && mPhotoFile != null) {
            setImage(mPhotoFile);
        } else if (requestCode == REQUEST_SELECT_PICTURE && data != null) {
            // getPath turns the gallery URI into a file path; no path means no change.
            String path = getPath(data.getData());
            if (path != null) {
                setImage(new File(path));
            }
        } else if (requestCode == REQUEST_BROADCAST) {
            // The sent broadcast gives the treasure its status, message, reward and paid visibility.
            mTreasure.setStatus(data.getIntExtra("extra_status", Status.HAVE.getStatusId()));
            // Only a reference to the message by its id; nothing is fetched.
            mTreasure.setBroadcastMessage(new FLMessage(ParseObject.createWithoutData("FLMessage", data.getStringExtra("message_id"))));
            if (data.getStringExtra("reward_message") != null) {
                mTreasure.setReward(data.getStringExtra("reward_message"));
            }
            // extra_position, -1 when absent, is passed to PurchaseUtil together with the
            // treasure.
            PurchaseUtil.setExpirationDate(data.getIntExtra("extra_position", -1), mTreasure);
            // After a broadcast the save continues from here rather than from saveClicked.
            saveTreasure();
        }
    }

    private void setImage(File _file) {
        Bitmap bitmap = ImageLoaderProvider.getInstance(this).decodeFile(_file);
        // mImageAdapter is null until onTreasureReady has run.
        if (bitmap == null || mImageAdapter == null) {
            Toast.makeText(this, R.string.validation_message_image, Toast.LENGTH_SHORT).show();
            return;
        }
        // A slot past the photos shown so far gets the next free one.
        int index = Math.min(mImageIndex, mImageAdapter.getCount() - 1);
        mFiles.put(IMAGE_KEYS[index], _file);
        mImageAdapter.replaceImage(index, bitmap);
        cpIndicator.notifyDataSetChanged();
        // Set even when the picture equals the old one, so back will ask before discarding.
        mTreasure.setChangedData(true);
    }

    private String getPath(Uri _uri) {
        if (_uri == null) {
            return null;
        }
        // Falls back to the URI's own path when the media store returns no row.
        String result = _uri.getPath();
        Cursor cursor = getContentResolver().query(_uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            // The cursor is closed on both branches before the path is returned.
            cursor.close();
        }
        return result;
    }

    // --------------------------------------------------
    // Save
    // --------------------------------------------------

    private void saveClicked() {
        if (mTreasure == null) {
            return;
        }
        hideKeyboard();
        // A blank title blocks saving before any network check.
        if (TextUtils.isEmpty(mTreasure.getTitle().trim())) {
            Toast.makeText(this, R.string.validation_message_title, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.check_your_connection, Toast.LENGTH_SHORT).show();
            return;
        }
        // A new treasure posted from the Missing list is lost, from the Found list found; it is
        // broadcast to all first and saved with the broadcast's result.
        int status = MissingTreasuresFragment.class.getSimpleName().equals(mFromFragment) ? Status.LOST.getStatusId()
                : FoundTreasureFragment.class.getSimpleName().equals(mFromFragment) ? Status.FOUND.getStatusId() : Status.HAVE.getStatusId();
        // Only a new treasure takes this detour; an existing one is saved directly, whatever
        // screen opened the editor.
        if (mTreasure.getId() == null && status != Status.HAVE.getStatusId()) {
            Intent intent = new Intent(this, MessageActivityV2.class);
            intent.putExtra("extra_fragment", ReplyMessageFragment.class.getSimpleName());
            intent.putExtra("extra_name_treasure", mTreasure.getTitle());
            // Only the first photo's file is passed on; it is null when none was picked in this
            // session.
            intent.putExtra("extra_local_image", mFiles.get(Treasure.IMAGE1_DATA_PROPERTY));
            intent.putExtra("extra_category_id", mCategoryId);
            intent.putExtra("extra_date", mTreasure.getExpirationDate());
            intent.putExtra("extra_status", status);
            startActivityForResult(intent, REQUEST_BROADCAST);
            return;
        }
        saveTreasure();
    }

    private void saveTreasure() {
        // Read before the save gives the treasure an id, so onSaved knows whether this save
        // created it.
        final boolean isNew = mTreasure.getId() == null;
        // Indeterminate and not cancelable, so the user cannot dismiss it while the blocking save
        // runs.
        mProgressDialog = ProgressDialog.show(this, null, getString(R.string.please_wait), true, false);
        // saveTreasure uploads the photos and the treasure with blocking calls.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ParseObject saved = TreasureWorker.saveTreasure(mTreasure, mFiles, TreasureEditorActivity.this);
                // saveTreasure only logs its errors; an object still dirty or without id was not stored.
                final boolean success = saved.getObjectId() != null && !saved.isDirty();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is cleared after dismissal, hence the null check.
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }
                        if (success) {
                            onSaved(isNew);
                        } else {
                            Toast.makeText(TreasureEditorActivity.this, R.string.default_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }

    private void onSaved(boolean _isNew) {
        // Picked files are cleared so that isChanged no longer counts them.
        mFiles.clear();
        // RESULT_OK is set before any of the branches below finishes the activity.
        setResult(RESULT_OK);
        if (_isNew && SharedPreferences.isFirstTreasure()) {
            // The first treasure ends the add-treasure tutorial: the sending video leads to MainActivity.
            SharedPreferences.setFirstTresureToFalse();
            Intent intent = new Intent(this, SendVideoActivity.class);
            intent.putExtra("extra_fragment", TreasureEditorActivity.class.getSimpleName());
            intent.putExtra("extra_status", mTreasure.getStatus());
            startActivity(intent);
            finish();
        } else if (_isNew) {
            // The category screens are left behind; MainActivity opens the screen the flow began on.
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("extra_fragment", mFromFragment);
            // CLEAR_TOP reuses a MainActivity already in the task and closes the screens above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            finishWithAnimation();
        }
    }

    private boolean isChanged() {
        // Changed means any of three things: a list row set the flag, a photo was picked, or a
        // field differs from the snapshot. A null treasure, still loading, counts as unchanged.
        return mTreasure != null && (mTreasure.isChangedData() || !mFiles.isEmpty()
                || !TreasureComparator.compareTreasures(mStartState, TreasureComparator.getTreasureFields(mTreasure)));
    }

    private void setProgressVisible(boolean _visible) {
        // The progress bar and the form are shown one at a time.
        pbProgress.setVisibility(_visible ? View.VISIBLE : View.GONE);
        svContainer.setVisibility(_visible ? View.GONE : View.VISIBLE);
    }

    private void finishWithAnimation() {
        finish();
        ActivityAnimationHelper.finishActivityWithAnimation(this);
    }

    @Override
    public void onBackPressed() {
        // With nothing changed the screen closes without asking.
        if (!isChanged()) {
            finishWithAnimation();
            return;
        }
        final DialogFactory.CustomDialog dialog = DialogFactory.buildDialog(this, getString(R.string.discard_changes));
        dialog.setPositiveButton(R.string.text_yes, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finishWithAnimation();
            }
        });
        dialog.setNegativeButton(R.string.text_no, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_bar_action_textView:
                saveClicked();
                break;
            case R.id.action_bar_menu_imageView:
                onBackPressed();
                break;
            case R.id.tvTransfer_ATE:
                // The transfer button is visible only for a stored treasure, so the id is set when
                // this runs.
                startActivity(TransactionActivity.newIntent(this, mTreasure.getId()));
                ActivityAnimationHelper.openActivityWithAnimation(this);
                break;
        }
    }
}
