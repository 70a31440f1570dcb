/*
 * Process-wide singleton holding state that screens share: display size and contexts, the current
 * timeline screen type, feed lists per source, cached images, reply data and login details. The
 * single instance is made eagerly when the class loads and returned by GetInstance. Every caller
 * therefore reads and writes the same mutable public fields, with no synchronization. The int
 * constants name the timeline types stored in screenType, and comperator orders feed entries by
 * creation time.
 */
package knp.link.cover.manager;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.widget.RelativeLayout;

import com.facebook.Session;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import knp.link.cover.adapter.NewsFeedInput;
import knp.link.cover.adapter.RSSInput;
import knp.link.cover.adapter.ReplyAdapter;
import knp.link.cover.adapter.ReplyInput;
import knp.link.cover.adapter.TimelineMenuInput;

public class StaticData {

    /**
     * Because the instance is created during class initialization, GetInstance never returns null
     * and never creates a second instance.
     */
    private static StaticData instance = new StaticData();

    // Google Analytics UID
    public static final String G_ANALYTICS_UID = "YOUR_GA_TRACKING_ID";

    public Context timeLineContext;
    /**
     * Display height and width; both stay zero until some caller assigns them.
     */
    public int disHeight;
    public int disWidth;

    public Context mainContext;
    public RelativeLayout singleMainLayout;

    public Typeface font;

    // screenType
    // 기본 타임라인 타입
    // all = 0
    // facebook = 1
    // twitter = 2
    // googlePlus = 3
    public int screenType;

    // clickAll
    // all에서도 changeHomeLayout활성화로 클릭하여 들어 왔는지 체크
    // 후에 다른 프로젝트 파장을 줄수 있으므로 사용에 신중을 기울여야함
    public boolean clickAll = false;

    // isScreenON
    // 화면 Off일 때 효과 적용을 위한 체크
    public boolean isScreenON = false;

    // TWITTER_CONSUMER_KEY
    // TWITTER_CONSUMER_SECRET
    public String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
    public String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

    public String TWITPIC_API_KEY = "YOUR_TWITPIC_API_KEY";

    public String NAVER_SEARCH_URL = "http://m.news.naver.com/search.nhn?searchType=issue&searchQuery=";
    // mainLayout에 해당하는 Instance를 가지고 있음
    public Map<String, RelativeLayout> mainLayoutMap = new HashMap<String, RelativeLayout>();

    // Menuitem
    // DataObject

    public ArrayList<NewsFeedInput> NewsFeedsList = new ArrayList<NewsFeedInput>();

    /**
     * Per-source lists kept beside the combined NewsFeedsList; this class does nothing to keep
     * them consistent with each other.
     */
    public ArrayList<NewsFeedInput> facebookList = new ArrayList<NewsFeedInput>();
    public ArrayList<NewsFeedInput> twitterList = new ArrayList<NewsFeedInput>();
    public ArrayList<NewsFeedInput> rssList = new ArrayList<NewsFeedInput>();
    public ArrayList<NewsFeedInput> naverList = new ArrayList<NewsFeedInput>();

    public ArrayList<RSSInput> rssInputList = new ArrayList<RSSInput>();

    public ArrayList<TimelineMenuInput> manuInputList = new ArrayList<TimelineMenuInput>();

    // Cash data
    public Map<String, BitmapDrawable> imgDrawableMap = new HashMap<String, BitmapDrawable>();
    /**
     * Image caches keyed by string, shared across screens through the singleton.
     */
    public Map<String, BitmapDrawable> userImgMap = new HashMap<String, BitmapDrawable>();
    // reply data
    public ArrayList<ReplyInput> replyData = new ArrayList<ReplyInput>();
    public ReplyAdapter replyAdapter;

    // 국가 언어 확인
    public String language = Locale.getDefault().getLanguage();

    // 페이스북에서 get한 사용자 아이디 및 이름 저장

    public String facebookUserId = "";
    /**
     * Both stay empty strings until a user id and name are stored.
     */
    public String facebookUserName = "";

    // 처음 실행시 나오는 배경화면
    // 이미지 3장
    public int startMovPic[] = new int[3];

    // 현재 position
    public int position = 0;

    // 스크린 타입 변경에 대한 체크

    public boolean statusChanged = false;

    // setting_Img = 설정화면에서의 배경화면
    // ture = 자동설정 false = 설정화면 배경
    public boolean settingImg = true;

    // facebook Session
    public Session facebookSession = null;

    public int AppNavigator = 0;

    // 끝에 도달했을때 페이스북 업데이트에 대한 체크
    public boolean isFacebookNext = false;

    // Test용 Print (비활성화됨)
    public void LogI(String test) {
    }

    /**
     * LogI and LogD have empty bodies, so calls to them print nothing.
     */
    public void LogD(String test) {
    }

    public static StaticData GetInstance() {

        return instance;
    }


    // 페이스북으로 부터 받은 데이터를 CreatedTime을 기준으로 정열하기 위해 사용
    public Comparator<NewsFeedInput> comperator = new Comparator<NewsFeedInput>() {

        @Override
        public int compare(NewsFeedInput object1, NewsFeedInput object2) {
            // Sorting with this comparator gives ascending order of the created-time value's own
            // compareTo. A null created time on the first argument throws NullPointerException.
            return object1.getCreatedTime().compareTo(object2.getCreatedTime());
        }

    };

    // Timeline Screen Type
    // ring0
    public static final int ALL = 0;
    /**
     * Values 0 to 7 are ring0 timeline types held in screenType. Values 8 to 10 are the ring1-only
     * variants for a source with no data.
     */
    public static final int FACEBOOK = 1;
    public static final int TWITTER = 2;
    public static final int GOOGLEPLUS = 3;
    public static final int RSS = 4;
    public static final int CYWORLD = 5;
    public static final int NAVER = 6;
    public static final int NAVERLIST = 7;

    // ring1 전용
    public static final int NULL_FACEBOOK = 8;
    public static final int NULL_TWITTER = 9;
    public static final int NULL_RSS = 10;

}
