package jp.co.welsatra.amz1406jar;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.util.Log;

import java.util.HashMap;

/**
 * Provides a high-level API for sound and music playback.
 *
 */
public class AudioManager {

	//****************************************************************
	// BGM用のデータ
	//****************************************************************
	/**
	 * BGM用の MediaPlayerを管理するListだよ    
	 */
    private HashMap<Integer, MediaPlayer> _bgmList = new HashMap<Integer, MediaPlayer>();

    /**
	 * 現在再生中の BGMだよ
	 */
    private MediaPlayer _nowBGM = null;

    /**
	 * BGM 再生中かどうかのフラグだよ
	 */
    private boolean _isBGMPlay = false;

    /**
     * BGM 用のカウンタだよ
     */
    private int _bgmCounter = 0;

    
    //****************************************************************
    // SE用のデータ
    private SoundPool _sndPool = null;

    /**
     * SE ロード数だよ
     */
    private int _seLoadCnt = 0;

    /**
     * SE の再生状態を保持する情報だよ
     */
    public class SeInfo
    {
    	/**
    	 * The duration is in milliseconds, read once through MediaPlayer when the SE is added.
    	 */
    	public int _duration = 0;
    	public boolean _isLoop = false;
    	public boolean _isStop = false;
    	/**
    	 * Wall-clock milliseconds of the last playSE, used by isSEPlaying for one-shot sounds.
    	 */
    	public long _startTime = 0;
    	public int _lastStreamId = 0;
    }
    /**
     * SE のIDを管理するListだよ
     */
    private HashMap<Integer, SeInfo> _seIdList = new HashMap<Integer, SeInfo>();


    
	private Context _context = null;
    

	/**
	 * コンストラクタだよ
	 * @param context
	 */
    public AudioManager(Context context) {
        _context = context;
    }

    
    /**
     * コンテキスト依存ではない初期設定だよ
     * @param maxStreams
     */
    public void setup(int maxStreams) {
		// At most maxStreams sounds play at once, all on the music stream.
		_sndPool = new SoundPool(maxStreams, android.media.AudioManager.STREAM_MUSIC, 0);
   
    	_sndPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener(){
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId,
					int status) {
				// Runs once per loaded sample whatever the status, so a failed load also counts as
				// finished.
				_seLoadCnt--;
			}
    	});
    }
    
    
    /**
     * 読み込み状態の確認だよ
     * @return ロード済みの場合はtrue
     */
    public boolean isLoadEnd()
    {
    	// Also true before any addSE call.
    	return _seLoadCnt == 0;
    }


    /**
     * デバッグ出力用だよ (現在は何もしないよ)
     */
    public void DebugLog() {
    }


	//****************************************************************
	// BGMの実装
    //****************************************************************
	/**
	 * BGMの追加をするよ
	 * @param filePath
	 * @return bgmId
	 */
    public int addBGM(String filePath){
    	// Stays -1 when MediaPlayer.create returns null, so callers get -1 on failure.
    	int bgmId = -1;

    	//BGM インスタンスを作るよ
        MediaPlayer bgm = MediaPlayer.create(_context, Uri.parse(filePath));
        if (bgm == null) 
        {
        	//登録失敗だよ
        } 
        else
        {
        	//ぐるっと回した時は、既存のキーと同じにはしないようにするよ (リークはするけど)
        	bgmId = _bgmCounter;
        	_bgmCounter++;
            Integer id = bgmId;
        	// After the counter wraps, ids still registered are skipped so an existing player is
        	// never overwritten.
        	while(_bgmList.containsKey(id))
        	{
        		bgmId = _bgmCounter;
            	_bgmCounter++;
            	id = bgmId;
        	}
        	// Ids run from 0 to 99999999. Once the counter reaches 100000000 it goes back to 0.
        	if (_bgmCounter > 99999999) _bgmCounter = 0;

        	//_bgmList に登録
            _bgmList.put(id, bgm);
        }

        return bgmId;
    }
    

	/**
	 * BGMを再生するよ
	 * @param bgmId	addBGMで取得したID
	 * @param volume	音量(0.0はMin、1.0はMax)
	 * @param loop	ループするかの判定 (true : ループする / false : ループしない)
	 * @param is_seekHead	プレイヤーの先頭からか判定(true : 先頭から / false : 途中から)
	 */
    public void playBGM(int bgmId, float volume, boolean loop, boolean is_seekHead){
    	MediaPlayer bgm = getBGMMediaPlayer(bgmId);
    	
    	//BGMリストから取り出すよ
    	if(bgmId == -1)
    	{
    		// Id -1 resumes the current BGM, so a current BGM must exist.
    		bgm = _nowBGM;
    		bgm.setLooping(loop);
            bgm.setVolume(volume, volume);
    		bgm.start();
    	}
    	else
    	{
            bgm = _bgmList.get(bgmId);

            //同じBGMが指定された場合は、何もしない
            if(bgm == _nowBGM) return;

            //現在再生しているものに対しては無条件で
            //pause をするよ
            if (_nowBGM!=null) {
                // Pause, not stop, keeps the old track's position, so a later play with
                // is_seekHead false resumes it.
                _nowBGM.pause();
            }
        	
            //開始位置チェックがtrueの場合、プレイヤーの先頭を再生するよ
            if (is_seekHead) {
                bgm.seekTo(0);
            }

            bgm.setLooping(loop);
            bgm.setVolume(volume, volume);

            bgm.start();
    	}
    	
        //再生中のBGMをチェンジ
        _nowBGM = bgm;
    }

    
    //****************************************************************
    // BGM の停止だよ
    /****************************************************************/ 
    public void stopBGM()
    {
    	if (_nowBGM != null) {
            // The player stays in _bgmList and keeps its position until releaseBGM.
            _nowBGM.pause();
    	    _nowBGM = null;
    	}
    }
    
    

	/**
	 *　BGMの音量を操作するよ
	 * 再生中じゃない場合はリターンだよ
	 */
    public void setBGMVolume(float volume)
    {
        // Volume changes are ignored while nothing is playing.
        if (_nowBGM != null && _nowBGM.isPlaying()) {
            _nowBGM.setVolume(volume, volume);
        }
    }
   

	/**
	 * BGMを解放するよ
	 */
    public void releaseBGM(int bgmId){
    	MediaPlayer bgm = getBGMMediaPlayer(bgmId);
    	if (bgm == null) return ; 
    	// Clears _nowBGM before release so no reference to a released player remains current.
    	if (bgm == _nowBGM){
    		//停止だよ
    		stopBGM();
    	}
    	bgm.release();
        _bgmList.remove(bgmId);
    }

	//****************************************************************
	// 操作系のためのユーティルティ
    /***************************************************************/
    /**
	 * BGMの実行状態チェックだよ
	 * @return true:再生中 false:停止
	 */
    public boolean isBGMPlaying()
    {
    	return (_nowBGM != null && _nowBGM.isPlaying() == true);
    }
	
	/**
	 * BGMの実体を返すユーティリティだよ。
	 * @param bgmId
	 * @return MediaPlayer
	 */
	private MediaPlayer getBGMMediaPlayer(int bgmId){
        return _bgmList.get(bgmId);
	}

	//****************************************************************
	// SEの実装
    /***************************************************************/
	/**
	 * SEの追加をするよ
	 * @param filePath
	 * @return seId
	 */
    public int addSE(String filePath){
    	
        //SE ファイルの Duration を取得するためだけに使う
        MediaPlayer tempSE = MediaPlayer.create(_context, Uri.parse(filePath));
        // As with addBGM, -1 tells the caller that the file could not be opened.
        if (tempSE == null) {
        	return -1;
        }
        // This temporary player exists only to read the duration and is released at once.
        int duration = tempSE.getDuration();
        tempSE.release();
        
        // The counter goes up before load so isLoadEnd cannot report true before the completion
        // callback.
        _seLoadCnt++;	//ロード待ちカウントアップ
        
    	int seId = _sndPool.load(filePath, 0);

    	//SE の開始終了を判定するためのデータ
    	SeInfo seInfo = new SeInfo();
    	seInfo._duration = duration;
    	seInfo._isLoop = false;
    	seInfo._startTime = 0;
    	// Starts as stopped so isSEPlaying is false until the first playSE.
    	seInfo._isStop = true;
    	seInfo._lastStreamId = 1;
        _seIdList.put(seId, seInfo);

        return seId;
    }

	/**
	 * SEを再生するよ
	 * @param seId	取得したID
	 * @param volume	音量 0.0 - 1.0
	 * @param loop	ループするかの判定(true : ループする / false : ループしない)
	 */
    public void playSE(int seId,float volume, boolean loop)
    {
        int nLoop = 0;
        // In SoundPool, -1 loops forever and 0 plays once.
        if (loop) nLoop = -1;
        // seId must come from addSE. Only the newest stream id is kept, so stopSE stops just that
        // stream.
        SeInfo seInfo = _seIdList.get(seId);
    	seInfo._isLoop = loop;
    	seInfo._startTime = System.currentTimeMillis();
    	seInfo._isStop = false;
    	
        seInfo._lastStreamId = _sndPool.play(seId, volume, volume, 0, nLoop, 1.0f);
    }

	/**
	 * 再生中のSEを止めるよ
	 */
    public void stopSE(int seId)
    {
    	SeInfo seInfo = _seIdList.get(seId);
    	seInfo._isStop = true;
        _sndPool.stop(seInfo._lastStreamId);
    }

	/**
	 * SEの実行状態チェックだよ
	 * @param seId
	 * @return true:再生中 false:停止
	 */
    public boolean isSEPlaying(int seId)
    {
    	boolean bPlaying = false;
    	SeInfo seInfo = _seIdList.get(seId);
    	
        if (seInfo._isStop == false)
        {
        	if (seInfo._isLoop)
        	{
        		bPlaying = true;
        	}
        	else
        	{
        		// A one-shot counts as playing until its duration has passed. For example, a start
        		// at 10000 ms with a 1500 ms duration is playing through 11500 ms.
        		if (System.currentTimeMillis() - seInfo._startTime <= seInfo._duration)
            		bPlaying = true;
        	}
            	
        }
        
        return bPlaying;
    }
	
	/**
	 * SEの解放をするよ
	 */
    public void releaseSE(int seId){
    	SeInfo seInfo = _seIdList.get(seId);
    	if (seInfo == null) return ; 

    	// The stream is stopped before the sample is unloaded.
    	stopSE(seId);
        _sndPool.unload(seId);
    	
    	//_seIdList の登録も解除だよ
        _seIdList.remove(seId);
    }


	//****************************************************************
	// Voice の実装
    /***************************************************************/
    /**
     *ボイス用のファイルをMediaPlayerに保持
     * @param filePath
     * @return voiceIdが返ってくるよ！
     */
    public int addVoice(String filePath) {
       // Voices share the BGM id space and player map, which is why releaseVoice goes through
       // releaseBGM.
       return addBGM(filePath);
    }

    /**
     * ボイスを再生するよ
     * @param voiceId
     * @param vol
     */
    public void playVoice(int voiceId, float vol){
        MediaPlayer player = _bgmList.get(voiceId);
        if (player == null) {
            Log.e("amz1406", "playVoice :did not call addVoice:" + voiceId );
        }else {
            // A voice always restarts from the beginning and never loops.
            player.seekTo(0);
            player.setLooping(false);
            player.setVolume(vol, vol);
            player.start();
        }
    }

    /**
     * ボイスを停止するよ
     * @param voiceId
     */
    public void stopVoice(int voiceId){
        MediaPlayer player = _bgmList.get(voiceId);
        // Paused, not stopped: a stopped player refuses the next playVoice's seekTo and start.
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    /**
     * ボイスの実行状態チェック
     * @param voiceId
     * @return true player実行状態かどうか
     */
    public boolean isVoicePlaying(int voiceId) {
        MediaPlayer player = _bgmList.get(voiceId);
        if (player == null) {
            return false;
        }
        return player.isPlaying();
    }
    /**
     * ボイスの解放をするよ
     * @param voiceId
     */
    public void releaseVoice(int voiceId){
        releaseBGM(voiceId);
    }
}
