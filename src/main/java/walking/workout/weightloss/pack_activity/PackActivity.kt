/*
 * Shows one exercise pack on a collapsing-toolbar screen and starts the workout player for it.
 * onCreate reads the pack from the "pack_extra" intent extra, gives it to PackPresenter and runs
 * loadPack on the main thread. showPack, the PackView callback, fills the title, the header image
 * and the exercise list. Views are looked up once and then reused from viewCache.
 * startExerciseActivity packs the exercises into one delimited string for ExerciseMain, and
 * onActivityResult passes a returned duration on to playbackListener.
 */
package walking.workout.weightloss.pack_activity

import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Bundle
import android.transition.Fade
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import pack.ExerciseAdapter
import pack.InterstitialAdCallback
import pack.PackClickListener
import pack.PackPresenter

import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.material.appbar.CollapsingToolbarLayout

import homeworkout.homeworkouts.day30.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import walking.workout.weightloss.exercise_main.ExerciseMain
import app.model.ExercisePack
import player.PlaybackListener

class PackActivity : AppCompatActivity(), PackPresenter.PackView {
    var presenter: PackPresenter? = null
    var currentPack: ExercisePack? = null
    var isPaused: Boolean = false
    var playbackListener: PlaybackListener? = null
    var lastDuration: Float? = null
    var prefs: SharedPreferences? = null
    var interstitialLoader: InterstitialAd? = null
    var adRequest: AdRequest? = null

    /**
     * Views already found, keyed by id, so that repeated getCachedView calls skip findViewById;
     * nothing here removes entries.
     */
    val viewCache: MutableMap<Int, View> = mutableMapOf()

    @Suppress("UNCHECKED_CAST")
    fun <T : View> getCachedView(id: Int): T? {
        // Returns the cached view, or else looks it up through the AppCompat delegate and caches
        // it only if it was found, so a missing id returns null and is looked up again next time.
        // The cast to T is unchecked, so asking for the wrong type raises ClassCastException at
        // the call site rather than here.
        var view = viewCache[id]
        if (view == null) {
            view = delegate.findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view as T?
    }

    /**
     * Every view here is force-unwrapped, so this needs setContentView in onCreate to have run
     * first.
     */
    override fun showPack(pack: ExercisePack) {
        currentPack = pack
        val collapsingToolbar = getCachedView<CollapsingToolbarLayout>(R.id.collapsing_toolbar)!!
        collapsingToolbar.title = pack.title
        // The expanded title uses a bold form of roboto_regular and the collapsed title uses the
        // plain font.
        val bold = Typeface.create(ResourcesCompat.getFont(this, R.font.roboto_regular), Typeface.BOLD)
        val regular = ResourcesCompat.getFont(this, R.font.roboto_regular)
        collapsingToolbar.setExpandedTitleTypeface(bold)
        collapsingToolbar.setCollapsedTitleTypeface(regular)

        // Without an image URL the placeholder is set directly; with one, Glide shows the
        // placeholder while the image loads.
        if (pack.imageUrl != null) {
            Glide.with(this)
                .load(pack.imageUrl)
                .placeholder(R.drawable.pack_image_placeholder)
                .into(getCachedView<ImageView>(R.id.collapsing_toolbar_bg)!!)
        } else {
            getCachedView<ImageView>(R.id.collapsing_toolbar_bg)!!.setImageResource(R.drawable.pack_image_placeholder)
        }
        getCachedView<RecyclerView>(R.id.exercisesRecyclerView)!!.adapter = ExerciseAdapter(this, pack.exercises, this.lifecycle, pack.loopCount)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pack_details)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The same preferences are written later by startExerciseActivity, which sets "walked".
        prefs = getSharedPreferences("prefs.xml", MODE_PRIVATE)
        adRequest = AdRequest.Builder().build()
        try {
            // An interstitial is requested only when "purchased", "monthlySubscribed" and
            // "sixMonthSubscribed" are all false, and missing keys count as false. Any exception
            // is printed and the screen still opens.
            if(!prefs!!.getBoolean("purchased", false)){
                if(!prefs!!.getBoolean("monthlySubscribed", false)){
                    if(!prefs!!.getBoolean("sixMonthSubscribed", false)){
                        if (adRequest == null) {
                            adRequest = AdRequest.Builder().build()
                        }
                        InterstitialAd.load(
                            this,
                            resources.getString(R.string.interstitial_ad_id),
                            adRequest!!,
                            InterstitialAdCallback(this)
                        )
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // This cast has no null check, so the activity must be started with a Serializable
        // ExercisePack under "pack_extra", or it throws here.
        currentPack = intent.getSerializableExtra("pack_extra") as ExercisePack
        val packPresenter = PackPresenter(this, currentPack!!)
        presenter = packPresenter

        // Dispatchers.Main posts this block instead of running it at once, so loadPack runs after
        // onCreate returns, once the layout manager below is in place.
        GlobalScope.launch(Dispatchers.Main) {
            packPresenter.loadPack()
        }

        getCachedView<RecyclerView>(R.id.exercisesRecyclerView)!!.apply {
            layoutManager = LinearLayoutManager(this@PackActivity)
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }

        val fadeTransition = Fade().apply {
            // The status and navigation bar backgrounds are left out of the fade so the system
            // bars do not fade with the content.
            excludeTarget(android.R.id.statusBarBackground, true)
            excludeTarget(android.R.id.navigationBarBackground, true)
        }

        window.enterTransition = fadeTransition
        window.exitTransition = fadeTransition

        // Both buttons use PackClickListener and are told apart by the 0 and 1 arguments.
        getCachedView<Button>(R.id.startButton)!!.setOnClickListener(PackClickListener(this, 0))
        getCachedView<LinearLayout>(R.id.musicButton)!!.setOnClickListener(PackClickListener(this, 1))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the presenter's reference to this activity once the activity is destroyed.
        presenter?.view = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar's up arrow acts like the system back action.
            android.R.id.home -> {
                onBackPressedDispatcher.onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    fun startExerciseActivity() {
        try {
            val intent = Intent(this, ExerciseMain::class.java)
            // The start button is the shared element, under the transition name
            // "start_button_transition".
            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                this, getCachedView<Button>(R.id.startButton)!!, "start_button_transition"
            )
            Log.d("onclickerror", "video " + currentPack?.exercises)
            prefs?.edit()?.putBoolean("walked", true)?.apply()
            var strExercises = ""
            currentPack!!.exercises.forEach {
                // Fields are joined by ";%;" in the order name, duration, videoId, info, extra, and
                // every exercise ends with "|^|", so two exercises give
                // "A;%;30;%;u;%;i;%;x|^|B;%;45;%;v;%;j;%;y|^|". A null field is written as the text
                // "null", and an empty list gives "".
                val exStr = it.name + ";%;" + it.duration + ";%;" + it.videoId + ";%;" + it.info + ";%;" + it.extra
                strExercises += (exStr + "|^|")
            }
            intent.putExtra("exercises", strExercises)
            intent.putExtra("isHero", currentPack?.isHero)
            intent.putExtra("loop", currentPack?.loopCount)
            intent.putExtra("imageUrl", currentPack?.imageUrl)
            // Any failure in this block, including a null currentPack, is only logged, and no
            // activity starts.
            startActivity(intent, options.toBundle())
        }catch (e: Exception){
            Log.d("onclickerror", "start button ${e.message}")
            e.printStackTrace()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results for request code 121 are handled, and only while a playbackListener is set.
        if (requestCode == 121 && playbackListener != null) {
            val extras = data?.extras
            // If extras are present, "duration_extra" is read and falls back to the previous
            // value: with a previous value of 12.5 and no such key, 12.5 is kept. With no intent
            // or no extras, lastDuration becomes null and the listener gets 0.
            lastDuration = if (data != null && extras != null) {
                extras.getFloat("duration_extra", lastDuration ?: 0F)
            } else null
            playbackListener?.onPlayedDuration(lastDuration ?: 0F)
            playbackListener?.onPlaybackReturned()
        }
    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onPause() {
        super.onPause()
        // The flag is cleared again in onResume, so it is true only between a pause and the next
        // resume.
        isPaused = true
    }

    override fun onResume() {
        super.onResume()
        if (isPaused) {
            isPaused = false
        }
    }

    companion object {
        const val DEFAULT_FLAG: Int = 0
    }
}
