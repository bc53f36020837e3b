/*
 * Runs an Android Processing sketch for a memory game: face-down tiles hide flags, and the player
 * turns two at a time to find matching pairs. draw() repaints every frame and drives a numeric
 * game_mode state machine. Most screen changes animate the shared inset dim by step() per frame
 * until it reaches 0 or passes wd()/2, then switch mode. Touches go from surfaceTouchEvent to
 * on_Tap, which toggles sound, passes taps to each Rectangle, or moves between screens. Rectangle
 * holds each tile's flip state, Flower and Dot draw the score-screen fireworks, and best scores
 * and volume persist in SharedPreferences.
 */
package processing.test.matching_colors;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import ketai.ui.KetaiGesture;

import processing.core.PApplet;
import processing.core.PImage;

public class matching_colors extends PApplet {
    /**
     * frameCount when mode 1 begins, reset again when the preview flip ends; the tile countdown is
     * timed from it.
     */
    int frame_Init;
    int frame_Pair;
    int hiscore;
    /**
     * Mode values used by draw and on_Tap: 999 splash, 0 start fade, 9120 rules fade-in, 912 rules
     * and size choice, 9123 fade before init_game, 10 board zoom-in, 1 play, 3 quit fade, -18 last
     * pair shrinking, -19 one frame that runs gameover, 19 score fade-in, 2 score screen, 29 fade
     * back to rules.
     */
    int game_mode;
    /**
     * 0 ranks games by clicks and any other value by seconds; setup sets 1. It also picks which
     * preference key holds the best score.
     */
    int score_mode;
    long ms_init;
    long ms_end;
    long ms_game_init;
    long ms_graph_init;
    int ad_count;
    int gr_img0, gr_img1,gr_img2;
    KetaiGesture gesture;
    int clicks;
    int final_time;
    boolean new_hi;
    int dim_t;
    /**
     * Pixel inset shared by screen transitions: drawn items shrink by dim on each side, and a
     * growing dim is finished once 2*dim exceeds wd().
     */
    int dim;
    int pairs;
    int saved_volume;
    /**
     * -1 before the clock starts (time reads 0), 0 while time ticks from ms_game_init, 1 after the
     * final pair, which leaves time frozen.
     */
    int counting;
    int time;
    int scor;
    /**
     * Count of face-up picks still awaiting a verdict; first_selected and second_selected hold
     * their indexes into rectangles.
     */
    int number_selected;
    int first_selected;
    boolean muted;
    int second_selected;
    PImage img_bg,bunny,son,soff;
    PImage img_restart,img_start,img_q;
    PImage img_4,img_6;
    int table_size;
    /**
     * A field rather than a local: on_Tap loops with it, and Rectangle.clicked reads it as the
     * index of the tile being tested.
     */
    int i;
    float xPos;
    float yPos;
    float tap_x;
    float tap_y;
    float new_x; 
    float new_y; 
    float new_w;
    float new_h;
    String lg;
    /**
     * Flag ids for the current board, each present twice in shuffled order; init_game rebuilds it.
     */
    ArrayList<Integer> table = new ArrayList<Integer>();
    /**
     * Sized for a 6x6 board; only the first table_size*table_size slots are built and drawn.
     */
    Rectangle[] rectangles = new Rectangle[36];
    /**
     * Flag id whose country name is shown after a match, or -1 for none.
     */
    int show_country=-1; 
    int country_time; 
    String tap_log="";
    /**
     * Multiplier in step(), set once from how long the first fade took; 1 until then.
     */
    float ms_corr;
     /**
      * Indexed by flag id, like country_name_ro; draw uses the second list when the device
      * language is "ro".
      */
     String[] country_name= {
        "Albania",
        "Algeria",
        "Azerbaijan",
        "Bahrain",
        "Bangladesh",
        "Brunei",
        "Egypt",
        "Indonesia",
        "Iran",
        "Yemen",
        "Jordan",
        "Kuwait",
        "Uzbekistan",
        "Mauritania",
        "Morocco",
        "Oman",
        "Pakistan",
        "Oman",
        "Saudi Arabia",
        "Senegal",
        "Somalia",
        "Tunisia",
        "Turkey",
        "Turkmenistan"
    };
String[] country_name_ro= {
   "Albania",
   "Algeria",
   "Azerbaijan",
   "Bahrain",
   "Bangladesh",
   "Brunei",
   "Egipt",
   "Indonezia",
   "Iran",
   "Yemen",
   "Iordania",
   "Kuwait",
   "Uzbekistan",
   "Mauritania",
   "Maroc",
   "Oman",
   "Pakistan",
   "Oman",
   "Arabia Saudita",
   "Senegal",
   "Somalia",
   "Tunisia",
   "Turcia",
   "Turkmenistan"
};
  
  /**
   * Firework bursts rebuilt by gameover and drawn only in mode 2.
   */
  Flower[] flowers = new Flower[4];
  /**
   * Slot i is loaded from "i.png"; tiles index it with their flag id.
   */
  PImage[] img_flags = new PImage[25];
  Context context;
  boolean test_mode;
  AudioManager audioManager;
  int maxVolume;
  MediaPlayer sound_intro;
  MediaPlayer sound_y;
  MediaPlayer sound_n;
  MediaPlayer sound_fash_lung;
  MediaPlayer sound_on;
  MediaPlayer sound_scurt;
  MediaPlayer sound_fire;

  public matching_colors() {}

  /**
   * Sets up the audio manager, the music stream's maximum volume and the MediaPlayers that setup,
   * draw and the tap handlers use.
   */
  public matching_colors(Context ctx) {
    context = ctx;
    test_mode = false;
    audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
    maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    sound_intro = MediaPlayer.create(ctx, R.raw.intro);
    sound_y = MediaPlayer.create(ctx, R.raw.y);
    sound_n = MediaPlayer.create(ctx, R.raw.n);
    // The wrong-pair cue and the sound-on cue play at a fraction of full player volume.
    sound_n.setVolume(0.1f, 0.1f);
    sound_fash_lung = MediaPlayer.create(ctx, R.raw.mv);
    sound_on = MediaPlayer.create(ctx, R.raw.ssh);
    sound_on.setVolume(0.2f, 0.2f);
    sound_scurt = MediaPlayer.create(ctx, R.raw.fasscurt);
    sound_fire = MediaPlayer.create(ctx, R.raw.fire);
  }
    
    /**
     * Starts on the splash screen (999) with a 6x6 layout. A saved volume of 0, or no saved volume
     * since loadInt returns 0, starts muted; any other value is restored to the music stream.
     */
    @Override
    public void setup() {
        tap_log="0";
        lg = Locale.getDefault().getLanguage();
        for (int i=0;i<img_flags.length;i++){
            // requestImage loads in the background, so a flag can still be loading on its first
            // draw; the images below load before setup continues.
            img_flags[i]=requestImage(i+".png"); 
        }
        img_restart=loadImage("new_game_image.png"); 
        img_start=loadImage("start.png"); 
        img_q=loadImage("q.png"); 
        img_4=loadImage("4x.png"); 
        img_6=loadImage("6x.png"); 
        bunny=loadImage("bunny.png");
        son=loadImage("son.png");
        soff=loadImage("soff.png");
        table_size=6;
        new_reset();
        dim=0;
        score_mode=1;
        ad_count=0;
   gesture = new KetaiGesture(this);
   game_mode=999;
   muted=true; 
   ms_corr=1;
   saved_volume=loadInt("vol"); 
   if (saved_volume==0){muted=true;} else {
   muted=false; 
   audioManager.setStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        saved_volume, 
                        AudioManager.FLAG_PLAY_SOUND);
       }
    }
    /**
     * Pixels a transition moves per frame, truncated to int: table_size 6 with ms_corr 1 gives 12,
     * and table_size 4 with ms_corr 1.3 gives (int)10.4 = 10.
     */
    public int step (){return (int)(table_size*2*ms_corr);}
    /**
     * Places the wide button just under the square board, one tile high. For example, with width
     * 720, height 1280 and 6x6: x 10, y 720+280 = 1000, w 700, h 100.
     */
    public void new_reset(){
    
    new_x =margin() ;
    new_y= width+ (height - width)/2;
    new_w =width-2*margin();
    new_h =width*(table_size-1)/(table_size*table_size);
    
    }
    
/**
 * Loads the best score for the current size and score_mode; a size other than 4 or 6 leaves
 * hiscore unchanged, and 0 means none stored.
 */
public void update_hi_score(){
if (score_mode==0){ 
    if (table_size==4){hiscore=loadInt("score4");} else 
    if (table_size==6){hiscore=loadInt("score6"); }
} else {
    if (table_size==4){hiscore=loadInt("score4t");} else 
    if (table_size==6){hiscore=loadInt("score6t"); }
}
}

    
    /**
     * Builds a fresh board and enters mode 10, where dim starts at half a tile and shrinks to zoom
     * the flags in.
     */
    public void init_game() {  
        dim=width*(table_size-1)/(table_size*table_size)/2;
        dim_t=0;
        new_reset(); 
        game_mode=10;
        counting=-1;
        colorMode(RGB,256);
        clicks=0; 
        pairs=0; 
        number_selected=0;
        update_hi_score();
        
        table.clear();
        int i;
        // Ids 0–23 are shuffled and the first n/2 are kept. Each kept id is then appended twice
        // and removed from the front, so 4x4 ends with 16 entries (8 ids twice) and 6x6 with 36
        // (18 ids twice).
        for (i=0; i < 24; i++) {table.add(i);}  
    if (table_size==4){  
           Collections.shuffle(table);
           for (i=23; i > 7; i--) {table.remove(i);}  
           for (i=0; i < 8; i++) {table.add(table.get(0));  
           table.add(table.get(0));table.remove(0);}
        } else {
           Collections.shuffle(table);
           for (i=23; i > 17; i--) {table.remove(i);}  
           for (i=0; i < 18; i++) {table.add(table.get(0));  
           table.add(table.get(0));table.remove(0);}
        }
           // This shuffle spreads the adjacent pairs across the board.
           Collections.shuffle(table);
           xPos = margin();
           yPos = (height - width)/2;
          // Tiles are laid out row by row, width/table_size apart, starting margin() from the left
          // at the board's top. With width 720 and 6x6, tiles are 100 px wide at x 10, 130, …,
          // 610, leaving 20 px gaps and 10 px edges.
          for (i=0; i < table_size*table_size; i++) {  
             rectangles[i] = new Rectangle(xPos, yPos,table.get(i));
            xPos = xPos+width/table_size;
            if (i % table_size == (table_size-1) )
                {yPos = yPos + width/table_size;xPos = margin();
                }
            }
    }


    /**
     * Draws the text at its spot and one pixel to each side to thicken it; double_txt uses two
     * passes.
     */
    public void triple_txt(String txt,float tx,float ty){
    text(txt, tx, ty);
    text(txt, tx-1, ty);
    text(txt, tx+1, ty);
    }
    
 public void double_txt(String txt,float tx,float ty){
    text(txt, tx, ty);
    text(txt, tx-1, ty);
 
    }

    @Override
    public void draw() {
        // A full-screen rect clears the previous frame.
        fill(220,255,255);
        rect(0,0, width, height);
        
        // The label hides once time is 3 seconds past country_time.
        if (show_country>=0){
        fill(0,120,0); 
         if (lg.equals("ro")){
         triple_txt(country_name_ro[show_country]+" \u2714", width*2/5, ((height - width)/2)-(width*3/32));} else {
         triple_txt(country_name[show_country]+" \u2714", width*2/5, ((height - width)/2)-(width*3/32));}
         if (time>=country_time+3){show_country=-1;}}
         if (muted){
         image(soff,width-2*margin6()-(width/8),((height - width)/2)-(width*3/16),width/8,width/8);
         } else {
         image(son,width-2*margin6()-(width/8),((height - width)/2)-(width*3/16),width/8,width/8);
         }
        stroke(204,102,0);
        // gameover runs once here and switches the mode to 19 inside the call.
        if (game_mode==-19){gameover();} else
        if  (game_mode==1||game_mode==10||game_mode==3||game_mode==-18) {

          // Settles a pending pair once more than 17 frames have passed since the second pick, so
          // both faces stay visible. A match makes both tiles shrink (-1), shows the label and
          // counts the pair; a mismatch turns both back (-100).
          if (game_mode==1){if(number_selected==2 && frameCount - frame_Pair>17){
          number_selected-=2;
              if (rectangles[first_selected].flag==rectangles[second_selected].flag)
           {if (!muted){sound_y.seekTo(0);
           sound_y.start();}
           rectangles[first_selected].display=-1;rectangles[second_selected].display=-1;
           show_country=rectangles[first_selected].flag;
           country_time=time;
           pairs++;} else {
            if (!muted){sound_n.seekTo(0);
            sound_n.start();}
            rectangles[first_selected].display=-100; rectangles[second_selected].display=-100;}
         }
          }       
            for (int i=0; i < table_size*table_size; i++) {
                rectangles[i].drawRectangle(i);
                }          
           textAlign(0);            
         }
         else 
   if (game_mode==2||game_mode==19||game_mode==29) {
      noStroke();
      colorMode(RGB,256);  
      fill(0, 76, 153);
      strokeWeight(1);
      stroke(150,180,180,(255*(wd()-2*dim)/wd())); 
      fill(179, 215, 255,(255*(wd()-2*dim)/wd()));
      strokeWeight(3);
      rect(width/72,(height - width)/2, width-2*width/72, width-2*width/72); 
      strokeWeight(5);
        if (game_mode==2){
      // Flower and Dot set colours as hue, saturation and brightness, so HSB must be active while
      // they draw; RGB is restored afterwards.
      colorMode(HSB, 360, 100, 100);
        for (int i=0; i < flowers.length; i++) {
        flowers[i].display(); } }
      colorMode(RGB,256);
      fill(0,120,0);
      textAlign(CENTER,CENTER); 
      
      fill(0,120,0,(255*(wd()-2*dim)/wd()));
      String rec="";
      if (new_hi){ if(lg.equals("ro")){rec="\n\nN O U    R E C O R D !\n\n\ud83c\udfc6   \ud83c\udfc6   \ud83c\udfc6";}else{ 
      rec="\n\nN E W    B E S T !\n\n\ud83c\udfc6   \ud83c\udfc6   \ud83c\udfc6";}}
      if(lg.equals("ro")){triple_txt("\n\nS c o r   F i n a l : "+scor+"\n\n\u262a  \u262a  \u262a\n"+rec, margin()+(width-2*margin())/2, ((height - width)/2)+(width-2*margin())/2);
      }else{
          triple_txt("\n\nF i n a l   S c o r e : "+scor+"\n\n\u262a  \u262a  \u262a\n"+rec, margin()+(width-2*margin())/2, ((height - width)/2)+(width-2*margin())/2);}
      strokeWeight(1);
        if (game_mode==19){   dim-=step();if (dim*2<=0) {game_mode=2;dim=0;}
        }  
}
   
      // Modes 10 and 9120 shrink dim to 0 and then settle in 1 or 912. Entering 1 records
      // ms_game_init and frame_Init for the tile countdown.
      if (game_mode==10){dim-=step();if (dim*2<=0) {game_mode=1;ms_game_init=Calendar.getInstance().getTimeInMillis(); frame_Init=frameCount;
 dim=0; 
      }} else
       if (game_mode==9120){dim-=step();if (dim*2<=0) {game_mode=912;gr_img0=0;gr_img1=1;gr_img2=2;dim=0;
       ms_graph_init=Calendar.getInstance().getTimeInMillis();
      
      }} else
         if (game_mode==3||game_mode==0||game_mode==9123||game_mode==29) {dim+=step();if (dim*2> wd()) {
         // Growing fades (3, 0, 9123, 29) end at dim = wd()/2. Mode 0 ran with table_size 6 and
         // ms_corr 1, so step 12: for example, 198 ms elapsed gives ms_corr 2 and doubles every
         // later step().
         dim=(int)wd()/2;if (game_mode==0){ms_end=Calendar.getInstance().getTimeInMillis();
         // animation speed correction measured from the duration of the start transition
         ms_corr=((ms_end-ms_init)/99f);}
         if (game_mode==9123){init_game();} 
         else {
         strokeWeight(1);
         game_mode=9120;
         table_size=6;
         // Half of a 6x6 tile's wd(), so mode 9120 fades the rules screen in from transparent.
         dim=5*width/36/2;
         new_reset();
         }}}
                fill(0,120,0);
       textSize(width/16);
        String hscore;
        // 0 means no stored best and is shown as infinity.
        if (hiscore>0){hscore=""+hiscore;} else {hscore="\u221e";}

       if (game_mode==3||game_mode==10) {
       fill(0,120,0,(255*(wd()-2*dim)/wd()));}

       // Clock and best are drawn only in modes 1, 10 and 3 (-19 has already become 19 here).
       // counting decides whether time ticks, reads 0 or stays frozen.
       if (game_mode==-18||game_mode==999||game_mode==0||game_mode==2||game_mode==9120||
       game_mode==9123||game_mode==912||game_mode==19||game_mode==29){} else           
       {if (counting==0) {time=(int)(Calendar.getInstance().getTimeInMillis()-ms_game_init)/1000;}
       else if (counting==-1){time=0;}
      triple_txt("\ud83d\udd52 "+time+"\n\ud83c\udfc6 "+hscore,margin(),((height - width)/2)-(width/8)); }
     
  if (test_mode){
    fill(0);
    text(tap_log, width/4, ((height - width)/2)-(width*2/16));
  } 
       fill(255);
       stroke(150,180,180);
// Bottom button area: modes 999 and 0 show start plus the bunny, the rules modes show the 4x4 and
// 6x6 choices, and the rest show restart. Each is squashed vertically by dim.
if (game_mode != 0 && game_mode != 999){
if (game_mode==912 ||game_mode==9120 ||game_mode==9123 ) {
tint(255,(255*(wd()-2*dim)/wd()));
textAlign(CENTER,CENTER); 
      stroke(150,180,180,(255*(wd()-2*dim)/wd())); 
      fill(179, 215, 255,(255*(wd()-2*dim)/wd()));
      strokeWeight(3);
   rect(width/72,(height - width)/2, width-2*width/72, width-2*width/72);
   strokeWeight(1);
      fill(0,120,0,(255*(wd()-2*dim)/wd()));
      // graphic_rules draws the example flags into the gap left by the blank lines in the rules
      // text.
      textSize(width/10);graphic_rules();
      textSize(width/30); 
      if (lg.equals("ro")){
      double_txt("R E G U L A M E N T\n\nPiesele sunt plasate la intamplare. Pe spatele pieselor\n sunt steaguri de \u021b\u0103ri musulmane. \u00centoarce pe spate dou\u0103 piese\n ating\u00e2ndu-le pe r\u00e2nd\n\n\n\n \n\n\n \n    \n\n\n\n\nJocul se termin\u0103 \t\nc\u00e2nd toate perechile de imagini identice sunt g\u0103site\n\n"+" \u2193\u2193\u2193 ALEGE DIMENSIUNEA TABLEI "+" \u2193\u2193\u2193", (width/32)+(width-2*width/32)/2, ((height - width)/2)+ (width-2*width/32)/2);} else{
      double_txt("G A M E   R U L ES\n\nThe pieces have flags of Muslim countries on the back side.\n Turn over any two pieces by touching them.\nThe try is successful if the two images are a matching pair:\n\n\n \n\n\n \n\n    \n\n\n\n\nThe game ends when \nall the pairs of identical images are found.\n\n"+" \u2193\u2193\u2193 CHOOSE BOARD SIZE "+" \u2193\u2193\u2193", (width/32)+(width-2*width/32)/2, ((height - width)/2)+ (width-2*width/32)/2);}
      noTint();
      // Two half-width buttons; on_Tap tells them apart by tap_x around new_w/2.
      image(img_4,new_x, new_y +dim, (new_w/2)-(width/72), new_h -2*dim); 
      image(img_6,(width/2)+ (width/72), new_y +dim, (new_w/2)-(width/72), new_h -2*dim); 



}else {
image(img_restart,new_x, new_y +dim, new_w, new_h -2*dim); 
}}
else {tint(255,(255*(wd()-2*dim)/wd()));
image(img_start,new_x, new_y +dim, new_w, new_h -2*dim); 
image(bunny,width/72, ((height - width)/2), width-2*width/72, width-2*width/72);
     noTint();
      }
      textAlign(0);
       
        }

    /**
     * In mode 912, every 5 seconds this picks new example flags and replays the intro. gr_img2 is
     * 23-gr_img1, and because 23 is odd the two never match, so the second row always shows a
     * miss.
     */
    public void graphic_rules(){ 
    if (game_mode==912 && Calendar.getInstance().getTimeInMillis()-ms_graph_init>5000){ 
    if (!muted){sound_intro.seekTo(0);sound_intro.start();}
    ms_graph_init=Calendar.getInstance().getTimeInMillis();
    gr_img0=(int)random(0,23);
    gr_img1=(int)random(0,23); 
    gr_img2=23-gr_img1; }
    float z1,z2;
    z1=margin4()+(width/16);z2=((height - width)/2)+ (width/4)+ (width/8)-(width/12);
    image(img_flags[gr_img0],z1,z2,(width*3)/16,(width*3)/16); text("+",z1+(width*3/16)+(width*3/16/2),z2+(width*3/16/2)); 
    z1=z1+(width*3/8); image(img_flags[gr_img0],z1,z2,(width*3)/16,(width*3)/16); text("= \u2714",z1+(width*3/16)+(width*3/16/2)+(width/16),z2+(width*3/16/2));
    z1=margin4()+(width/16); z2=z2+(width/4); image(img_flags[gr_img1],z1,z2,(width*3)/16,(width*3)/16); text("+",z1+(width*3/16)+(width*3/16/2),z2+(width*3/16/2));
    z1=margin4()+(width/16)+(width*3/8); image(img_flags[gr_img2],z1,z2,(width*3)/16,(width*3)/16);text("= \u274c",z1+(width*3/16)+(width*3/16/2)+(width/16),z2+(width*3/16/2));
    } 

/**
 * Draws a colour ramp one line per pixel: axis 1 draws horizontal lines down y..y+h, axis 2
 * vertical lines across x..x+w. map puts c1 on the first line and c2 on the last, and fill is left
 * off afterwards.
 */
public void setGradient(int x, int y, float w, float h, int c1, int c2, int axis ) {
  noFill();
  if (axis == 1) { 
    for (int i = y; i <= y+h; i++) {
      float inter = map(i, y, y+h, 0, 1);
      int c = lerpColor(c1, c2, inter);
      stroke(c);
      line(x, i, x+w, i);
    }
  }  
  else if (axis == 2) {
    for (int i = x; i <= x+w; i++) {
      float inter = map(i, x, x+w, 0, 1);
      int c = lerpColor(c1, c2, inter);
      stroke(c);
      line(i, y, i, y+h);
    }
  }  
}

/**
 * Writes to the default SharedPreferences with commit(), which saves before returning.
 */
void saveInt(int score, String name) {
   Activity act = this.getActivity();
   SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(act.getApplicationContext());
   SharedPreferences.Editor editor = sharedPreferences.edit();
   editor.putInt(name, score);
   editor.commit();
}

/**
 * A missing key returns 0, which callers read as no best score or as muted.
 */
int loadInt(String name) {
 Activity act = this.getActivity();
 SharedPreferences scores = PreferenceManager.getDefaultSharedPreferences(act.getApplicationContext());
 return scores.getInt(name, 0);
}
    

/**
 * Runs once when the board clears. It saves the music volume as "vol", stores the score if it
 * beats the best (lower wins, 0 means none), builds the fireworks and resets to the 6x6 layout
 * with dim at half a tile, ready for mode 19.
 */
public void gameover(){  
saveInt(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC),"vol"); 
new_hi=false;
textSize(width/8);
if (score_mode==0){
scor=clicks; if (clicks<hiscore||hiscore==0)
    {new_hi=true;
    if (table_size==4){saveInt(clicks,"score4");}else if (table_size==6){saveInt(clicks,"score6");}
}} else {scor=final_time; if (time<hiscore||hiscore==0)
    {new_hi=true;
    if (table_size==4){saveInt(final_time,"score4t");}else if (table_size==6){saveInt(final_time,"score6t");}
}}
  // Flower fields read margin() when created, before table_size is reset below, so a 4x4 game
  // places bursts using the 4x4 margin.
  for (int i=0; i < flowers.length; i++) {
      flowers[i] = new Flower();
      }
  strokeWeight(5);
table_size=6;
new_reset();
game_mode=19;
dim=width*(table_size-1)/(table_size*table_size)/2;
 }
    
    /**
     * Board edge inset: width 720 gives 10 for 6x6 and 22 for 4x4, because of int division.
     */
    public float margin(){return (width/(table_size*table_size*2));}
    public float margin6(){return width/72;}    
   public float margin4(){return (width/32);} 
    /**
     * Size that transitions are measured against: a 6x6 tile (5*width/36) in modes 0 and 9123,
     * otherwise a tile of the current table_size.
     */
    public float  wd(){if (game_mode==0||game_mode==9123){ 
    return (5*width)/36 ;}
     else
    {return (width*(table_size-1)/(table_size*table_size)); }}
    
    /**
     * Hit test for the bottom button. On a hit, unless muted, it stops the rules intro and
     * restarts the short tap sound, so every true call plays it again.
     */
    public boolean clicked_new (){
        if ( tap_x>new_x && tap_x <new_x+new_w && tap_y>new_y && tap_y<new_y+new_h) 
        {if (!muted){if(game_mode==912&&sound_intro.isPlaying()){sound_intro.pause();}              sound_scurt.seekTo(0);
              sound_scurt.start();}
          
          return true;} else { 
           return false ;}
    }
    /**
     * Hit box matching the sound icon that draw places above the board's top-right corner.
     */
    public boolean clicked_sound (){
    float s_x= (width-2*margin6()-(width/8));
    float s_y=((height - width)/2)-(width*3/16);
    float s_w=(width/8);
    if (tap_x>s_x && tap_x <s_x+ s_w && tap_y>s_y && tap_y< s_y+s_w) 
        {return true;} else { 
           return false ;}
    }
    
    /**
     * Processing's touch hook: a touch down is a tap for on_Tap, and Ketai sees every event.
     */
    @Override
    public boolean surfaceTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {on_Tap(event.getX(), event.getY());}
        super.surfaceTouchEvent(event);
        return gesture.surfaceTouchEvent(event);
    }

public void onTap(float x, float y) {
  // Only records coordinates into tap_log, which is shown in test_mode. on_Tap does the actual
  // handling.
  tap_log=tap_log+"kx "+(int)x+"ky "+(int)y;}
  
    /**
     * The sound icon is tested first, so a tap on it does nothing else. Unmuting when the stream
     * is at 0 raises it to half the maximum.
     */
    public void on_Tap(float tapX, float tapY) {
      tap_log=tap_log+"ax "+(int)tapX+"ay "+(int)tapY;
        tap_x=tapX;
        tap_y=tapY;
       if (clicked_sound()){
       muted=!muted;
       if (!muted){
       int current_volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
if (current_volume==0){
audioManager.setStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        maxVolume/2, 
                        AudioManager.FLAG_PLAY_SOUND);}
                       sound_on.seekTo(0);
                       sound_on.start();
                                            
       } else if (sound_intro.isPlaying()) {sound_intro.pause();}} else       
       
        if (game_mode==1) {
            // Every tile tests the tap against the field i. In play, each restart adds to
            // ad_count, every fourth one shows an interstitial through MainActivity, and the board
            // then fades out through mode 3.
            for (i=0; i < table_size*table_size; i++) {rectangles[i].clicked(tapX, tapY);}
            if (clicked_new ()){ad_count++;if(ad_count==4){((MainActivity) this.getActivity()).InterstitialAd_main();ad_count-=4;}game_mode=3;dim=0;} 
        } else if (clicked_new()&&game_mode==912 && tap_x<(new_w/2)-margin()){
        game_mode=9123;table_size=4; update_hi_score(); } else if (clicked_new()&&game_mode==912 && tap_x>(new_w/2)+margin()){
        game_mode=9123;table_size=6; update_hi_score(); }
        else if (clicked_new()&&game_mode==999){game_mode=0; ms_init=Calendar.getInstance().getTimeInMillis();
        }
        else if (clicked_new()&&game_mode==2){((MainActivity) this.getActivity()).InterstitialAd_main();game_mode=29; }
    } 
    @Override
    public void settings() {     
    } 

    /**
     * One firework burst of 100–199 dots placed inside the board. It fades by 3–6 alpha per frame
     * and restarts at a new spot once its alpha drops below 0.
     */
    class Flower {
        int dot_val = (int)random(100, 200);
        Dot[] dots = new Dot[dot_val];
        float x = margin()*10 + random(width - margin()*20);
        float y = (height - width)/2 + margin()*10 + random(width - margin()*20);
        float hue = random(360);
        float alp = random(10, 255);
        float alp_spd = random(3, 6);

        Flower() {
            for (int i=0; i < dots.length; i++) {dots[i] = new Dot(hue);}
        }

        public void display() {
            pushMatrix();
            translate(x, y);
            int i;
            for (i=0; i < dots.length; i++) {
                dots[i].move();
                dots[i].display(alp);
            }
            alp -= alp_spd;
            if (alp < 0) {
                // the burst has faded: restart it at a new place with a new hue
                x = margin()*11 + random(width - margin()*22);
                y = (height - width)/2 + margin()*11 + random(width - margin()*22);
                hue = random(360);
                if (!muted){sound_fire.seekTo(0);sound_fire.start();}
                // Dots are pulled back to the centre and ease out toward their same goals.
                for (i=0; i < dots.length; i++) {dots[i].x = 0; dots[i].y = 0;}
                alp = 255;
            }
            popMatrix();
        }
    }

    /**
     * One spark that eases from the flower's centre toward a fixed point 10–100 px away at a
     * random angle.
     */
    class Dot {
        float R = random(10, 100);
        float theta = random(TWO_PI);
        float goal_x = R*cos(theta);
        float goal_y = R*sin(theta);
        float easing_x = random(0.03f, 0.07f);
        float easing_y = random(0.03f, 0.07f);
        float sat = random(30, 100);
        float brt = random(30, 100);
        float x = 0;
        float y = 0;
        float hue;

        Dot(float tmpHue) {
            hue = tmpHue;
        }

        /**
         * Each frame covers 3–7% of the remaining distance per axis. With goal 100 and easing
         * 0.05: 5, 9.75, 14.26, …, approaching the goal without passing it.
         */
        public void move() {
            x += (goal_x - x)*easing_x;
            y += (goal_y - y)*easing_y;
        }

        /**
         * Depends on the HSB colour mode that draw sets before the flowers.
         */
        public void display(float alp) {
            stroke(hue, sat, brt, alp);
            point(x, y);
        }
    }

    /**
     * One tile: position and size are fixed at creation, flag is its index into img_flags, and
     * display plus dimm drive its animations.
     */
    class Rectangle {
        int flag;
        float x;
        float y;
        float w;
        float h;
        boolean selected;
        // 1: face down, 100/101: turning face up, -100/-101: turning back, -1: matched and shrinking,
        // 0: gone, 1000/1001: initial preview and turn
        int display;
        /**
         * This tile's own inset for flips and shrinking, separate from the shared dim.
         */
        int dimm;

        Rectangle(float xPos, float yPos, int id) {
            flag = id;
            x = xPos;
            y = yPos;
            // Same as wd() outside the start modes; width 720 on 6x6 gives 100.
            w = width*(table_size-1)/(table_size*table_size);
            h = w;
            selected = false;
            display = 1000;
            dimm = 0;
        }

        /**
         * Flips squeeze the image horizontally: dimm grows until 2*dimm exceeds w, the image
         * swaps, then dimm shrinks back to 0. With w 100 and step 12, each half takes 5 frames
         * (dimm reaches 60).
         */
        public void drawRectangle(int index) {
            stroke(204,102,0);
            if (display==1) {
                if (selected) {
                    // Face-down tiles also follow the shared dim, so board transitions scale them.
                    image(img_flags[flag], x+dim, y+dim, w-dim*2, h-dim*2);
                } else {
                    image(img_q, x+dim, y+dim, w-dim*2, h-dim*2);
                }
            } else if (display==-1) {
                image(img_flags[flag], x+dimm, y+dimm, w-dimm*2, h-dimm*2);
                dimm += step();
                // During -18, the first of the final two tiles to vanish starts game over. pairs
                // was never raised for that last pair, hence the N/2-1 test.
                if (dimm*2 > w) {
                    display = 0;
                    if (pairs==table_size*table_size/2-1 && game_mode==-18) {game_mode=-19;}
                }
            } else if (display==1000) {
                // Preview: in mode 10 the flags zoom in with the shared dim; in mode 1 they stay
                // face up through a countdown and then flip.
                if (game_mode==10) {
                    image(img_flags[flag], x+dim, y+dim, w-dim*2, h-dim*2);
                } else {
                    image(img_flags[flag], x+dimm, y, w-dimm*2, h);
                    // Only the last tile draws the countdown, so it appears once, above every
                    // tile. Each word lasts about 20 frames, and frames 20, 40 and 60 show none.
                    if (index==table_size*table_size-1) {
                        textAlign(CENTER,CENTER);
                        textSize(width/4);
                        fill(0,120,0);
                        float cx = width/32 + (width-width*2/32)/2;
                        float cy = (height - width)/2 + (width-width*2/32)/2;
                        if (frameCount - frame_Init < 20) {triple_txt("3", cx, cy);}
                        if (frameCount - frame_Init > 20 && frameCount - frame_Init < 40) {triple_txt("2", cx, cy);}
                        if (frameCount - frame_Init > 40 && frameCount - frame_Init < 60) {triple_txt("1", cx, cy);}
                        if (frameCount - frame_Init > 60 && frameCount - frame_Init < 80) {triple_txt("START", cx, cy);}
                    }
                    // Grows by table_size*2 rather than step(), so this first flip ignores
                    // ms_corr.
                    if (frameCount - frame_Init > 80) {dimm += table_size*2;}
                    if (dimm*2 > w) {
                        display = 1001;
                        // All tiles cross in the same frame, and each restarts the same player, so
                        // the sound plays once.
                        if (!muted){sound_fash_lung.seekTo(0);sound_fash_lung.start();}
                    }
                }
            } else if (display==1001) {
                image(img_q, x+dimm, y, w-dimm*2, h);
                dimm -= step();
                if (dimm <= 0) {
                    dimm = 0;
                    display = 1;
                    image(img_q, x, y, w, h);
                    // The clock starts only when the last tile finishes turning, so the preview is
                    // not timed.
                    if (index==table_size*table_size-1) {
                        counting = 0;
                        frame_Init = frameCount;
                        ms_game_init = Calendar.getInstance().getTimeInMillis();
                    }
                }
            } else if (display==100) {
                image(img_q, x+dimm, y, w-dimm*2, h);
                dimm += step();
                if (dimm*2 > w) {display = 101;}
            } else if (display==101) {
                image(img_flags[flag], x+dimm, y, w-dimm*2, h);
                dimm -= step();
                if (dimm <= 0) {
                    dimm = 0;
                    display = 1;
                    image(img_flags[flag], x, y, w, h);
                }
            } else if (display==-100) {
                image(img_flags[flag], x+dimm, y, w-dimm*2, h);
                dimm += step();
                if (dimm*2 > w) {display = -101;}
            } else if (display==-101) {
                image(img_q, x+dimm, y, w-dimm*2, h);
                dimm -= step();
                if (dimm <= 0) {
                    dimm = 0;
                    display = 1;
                    selected = false;
                    image(img_q, x+dimm, y, w-dimm*2, h);
                }
            }
            if (test_mode) {
                fill(0);
                textAlign(CENTER,CENTER);
                text(""+display, x+w/2, y+h/2);
            }
        }

        /**
         * Called for every tile on each tap. It acts only on an unselected, face-down tile under
         * the tap, so tiles that are flipping or gone ignore it.
         */
        public void clicked(float tapX, float tapY) {
            clicks++;
            if (tapX>x && tapX<x+w && tapY>y && tapY<y+h && !selected && display==1) {
                if (!muted){sound_fash_lung.seekTo(0);sound_fash_lung.start();}
                number_selected++;
                selected = true;
                display = 100;
                dimm = 0;
                // A new first pick also clears any country label.
                if (number_selected==1) {
                    first_selected = i;
                    show_country = -1;
                } else if (number_selected==2) {
                    frame_Pair = frameCount;
                    second_selected = i;
                    if (pairs==table_size*table_size/2-1
                            && rectangles[first_selected].flag==rectangles[second_selected].flag) {
                        final_time = time;
                        counting = 1;
                        rectangles[first_selected].display = -1;
                        rectangles[second_selected].display = -1;
                        dimm = 0;
                        game_mode = -18;
                    }
                } else {
                    number_selected -= 2;
                    if (rectangles[first_selected].flag==rectangles[second_selected].flag) {
                        rectangles[first_selected].display = -1;
                        rectangles[second_selected].display = -1;
                        pairs++;
                        dimm = 0;
                        show_country = rectangles[first_selected].flag;
                        country_time = time;
                    } else {
                        dimm = 0;
                        rectangles[first_selected].display = -100;
                        rectangles[second_selected].display = -100;
                    }
                    first_selected = i;
                }
            }
        }
    }
    
}
