package knp.link.cover;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import knp.link.cover.manager.StaticData;

/**
 * Screen for writing a tweet with an optional photo taken from the camera or picked from the
 * gallery, then cropped. The whole layout is built in code inside tw_send_layout.
 */
public class WriteActivity extends Activity
{
    //-------------------------------------------
	// Twit Twit Twit Twit Twit Twit 
	//-------------------------------------------
	private LinearLayout mainLayout;							// 메인 레이아웃
	private Button sendBtn;
	private Button closeBtn;
	private Button cameraBtn;
	private Button albumBtn;
	
	private ReadTwitter twitterReader;
	StaticData mData = StaticData.GetInstance();
	private EditText editText;
	
	//--------------------------------------------------------------
    private static final int PICK_FROM_CAMERA = 0;
    private static final int PICK_FROM_ALBUM = 1;
    private static final int CROP_FROM_CAMERA = 2;

    private ImageView mPhotoImageView;
    
    private Uri mImageCaptureUri;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	// The theme has to be set before super.onCreate and setContentView so the views are
    	// created with it.
    	setTheme(android.R.style.Theme_Black_NoTitleBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_twit_send);
        // The ReadTwitter instance receives this activity so it can report the send result back
        // through finishLoading.
        twitterReader = new ReadTwitter(this);
        
        mainLayout = (LinearLayout)findViewById(R.id.tw_send_layout);
        
        setSettingLayout();
        
        EasyTracker.getInstance().setContext(this);
    }
    
	@Override
    public void onStart() 
	{
      super.onStart();
      EasyTracker.getInstance().activityStart(this);
	}
    
	@Override
	public void onStop() 
	{
	    super.onStop();
	    EasyTracker.getInstance().activityStop(this);
	}
    
    private void setSettingLayout()
    {
    	// top --------------------------------------------------------------------------------
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(calWidth(720), calWidth(148));
        LinearLayout topLayout = new LinearLayout(this);
        topLayout.setLayoutParams(lp);
        topLayout.setGravity(Gravity.CENTER_VERTICAL);
        topLayout.setBackgroundResource(R.drawable.img_top);
        mainLayout.addView(topLayout);

        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(calWidth(69), calWidth(69));
        lp1.leftMargin = calWidth(32);
        closeBtn = new Button(this);
        closeBtn.setLayoutParams(lp1);
        closeBtn.setBackgroundResource(R.drawable.btn_close);
        topLayout.addView(closeBtn);
        
        closeBtn.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) 
			{			
				finish();
			}
		});
        
        // A zero-width spacer with weight 1 takes up the spare width, which pushes the camera and
        // album buttons to the right edge of the top bar.
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
        TextView brank = new TextView(this);
        brank.setLayoutParams(lp2);
        topLayout.addView(brank);
        
        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(calWidth(70), calWidth(70));
        lp3.rightMargin = calWidth(32);
        cameraBtn = new Button(this);
        cameraBtn.setLayoutParams(lp3);
        cameraBtn.setBackgroundResource(R.drawable.btn_lock_camera);
        topLayout.addView(cameraBtn);

        cameraBtn.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) 
			{			
				doTakePhotoAction();
			}
		});
        
        LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(calWidth(70), calWidth(70));
        lp4.rightMargin = calWidth(31);
        albumBtn = new Button(this);
        albumBtn.setLayoutParams(lp4);
        topLayout.addView(albumBtn);
        
        albumBtn.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) 
			{			
				doTakeAlbumAction();
			}
		});
        
        // mid --------------------------------------------------------------------------------
        LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f);
        
        // The edit box and the photo view each have height 0 and weight 1, so they split the
        // height left over by the two 148-unit bars equally.
        editText = new EditText(this);
        editText.setLayoutParams(lp5);
        // Input is capped at 140 characters.
        editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(140)});  
        mainLayout.addView(editText);
        
        // bottom ----------------------------------------------------------------------------
        LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, calWidth(148));
        LinearLayout bottomLayout = new LinearLayout(this);
        bottomLayout.setLayoutParams(lp6);
        bottomLayout.setGravity(Gravity.CENTER_VERTICAL);
        // Views stack in the order they are added: top bar, edit box, bottom bar, then the photo
        // view.
        mainLayout.addView(bottomLayout);
        
        // 이미지를 보여줄 ImageView를 이미지 레이아웃 그룹에 추가한다.
        LinearLayout.LayoutParams lp7 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f);
        mPhotoImageView = new ImageView(this);
        mPhotoImageView.setLayoutParams(lp7);
        mainLayout.addView(mPhotoImageView);
        
        LinearLayout.LayoutParams lp8 = new LinearLayout.LayoutParams(calWidth(120), calWidth(116));
        lp8.rightMargin = calWidth(2);
        sendBtn = new Button(this);
        sendBtn.setLayoutParams(lp8);
        sendBtn.setBackgroundResource(R.drawable.btn_ok);
        bottomLayout.addView(sendBtn);
        
        sendBtn.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) 
			{	
				// Without a photo, sendTweet gets a null file and sends the text alone.
				File f = mImageCaptureUri == null ? null : new File(mImageCaptureUri.getPath());
				
				twitterReader.sendTweet(f, editText.getText().toString());
				editText.setTypeface(mData.font);
				editText.setText("");
			}
		});
    }
    
    public void finishLoading(int ret)
	{
    	// Any positive ret counts as success, and the sent photo is forgotten. Zero or negative
    	// shows the error toast and keeps the temp file.
    	if (ret > 0 )
    	{
   			Toast toast = Toast.makeText(this, getResources().getString(R.string.send_twit_success), Toast.LENGTH_SHORT);
   			toast.show();
   			if (mImageCaptureUri != null) new File(mImageCaptureUri.getPath()).delete();
   			mImageCaptureUri = null;
   			mPhotoImageView.setImageBitmap(null);
   		}
   		else
   		{
   			Toast toast = Toast.makeText(this, getResources().getString(R.string.send_twit_error), Toast.LENGTH_SHORT);
   			toast.show();
   		}
	}
    
    @Override
    public void onResume()
    {
    	super.onResume();
    }
    
    //Take a picture from the camera
    private void doTakePhotoAction()
    {
        //Create an intent that drives the camera application.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        
        //A temp file path on external storage receives the picture before cropping.
        // The Uri is stored in a field because the crop step and the send button read it later.
        mImageCaptureUri = tempImageUri();

        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
        startActivityForResult(intent, PICK_FROM_CAMERA);
    }

    //A temp file on external storage for the camera's or the album's picture. A millisecond
    //timestamp gives each one its own file name.
    private Uri tempImageUri()
    {
        String url = "tmp_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
        return Uri.fromFile(new File(Environment.getExternalStorageDirectory(), url));
    }
    
    //Select a picture from the gallery.
    private void doTakeAlbumAction()
    {
        //Create an intent that will drive the picture application.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
        startActivityForResult(intent, PICK_FROM_ALBUM);
    }
    
    //When you return the capture and album application is called.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Cancelled or failed results return early and leave mImageCaptureUri as it was.
        if(resultCode != RESULT_OK)
        {
            return;
        }  
        switch(requestCode)
        {
            case PICK_FROM_ALBUM:
            {
                //If the picture is selected from the album, copy it into a temp file, named as the
                //camera's, and fall through to crop it. Sending and the delete act on the copy.
                mImageCaptureUri = tempImageUri();
                try
                {
                    InputStream in = getContentResolver().openInputStream(data.getData());
                    OutputStream out = new FileOutputStream(mImageCaptureUri.getPath());
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                    in.close();
                    out.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            case PICK_FROM_CAMERA:
            {
                //Calls the crop application after taking pictures.
                Intent intent = new Intent("com.android.camera.action.CROP");
                intent.setDataAndType(mImageCaptureUri, "image/*");
                //Crop size settings
                intent.putExtra("outputX", 90);
                intent.putExtra("outputY", 90);
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                intent.putExtra("scale", true);
                intent.putExtra("return-data", true);

                startActivityForResult(intent, CROP_FROM_CAMERA);
                break;
            }

            case CROP_FROM_CAMERA:
            {
            	// With no extras, the photo view keeps its current image.
            	Bundle extras = data.getExtras();

            	if (extras != null)
            	{
            		Bitmap photo = extras.getParcelable("data"); //Set the data file name return
            		mPhotoImageView.setImageBitmap(photo);      //Caused the image view to the cropped image displayed.
            	}

            	File f = new File(mImageCaptureUri.getPath());
            	f.exists();

            	break;
            }
        }
    }
    
	/**
	 * Scales a size given for a 720-pixel-wide design to the real display width, truncating. For
	 * example, on a 1080-wide display 148 becomes 1080*148/720 = 222.
	 */
	private int calWidth(int width)
	{
		return (mData.disWidth * width / 720);
	}
	
	/**
	 * Same scaling against a 1280-pixel-high design.
	 */
	private int calHeight(int height)
	{
		return (mData.disHeight * height / 1280);
	}
}
