/*
 * Lets the user type a function of x and a point with an on-screen keypad, checks the function,
 * and starts PantallaResolucion to compute the derivative, tangent or normal. Keypad presses
 * insert text at the cursor of whichever of the two fields has focus. Touch listeners place that
 * cursor by hand and keep the soft keyboard hidden. The cursor index and first visible character
 * of each field are kept in Ajustes, together with both texts, which are saved on pause, tab
 * change and navigation and reloaded on resume. Validation rewrites the text (AnadirAsteriscos,
 * then Notacion), parses it and applies several rejection checks before any screen is launched.
 */
package com.melratra.principal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.melratra.ajustes.Ajustes;
import com.melratra.ajustes.PantallaPreferencias;
import com.melratra.autoevaluacion.PantallaAutoevaluacion;
import com.melratra.problemas.PantallaProblemas;
import com.melratra.resolucion.Funciones;
import com.melratra.resolucion.PantallaResolucion;
import com.melratra.teoria.PantallaTeoria;

import expr.Parser;
import expr.SyntaxException;
import expr.Variable;

import java.util.ArrayList;
import java.util.List;

/**
 * @brief Pantalla de introducir ecuacion.
 *   Permite introducir la ecuación del enunciado (sobre la que se quieren encontrar la
 *   tangente o la normal), así como el punto sobre el que se quiere encontrar la tangente (recta normal)
 *   Navegación por las distintas pantallas de la aplicación.
 */
public class PantallaIntroducirEcuacion extends Activity implements View.OnClickListener,
											View.OnLongClickListener,View.OnFocusChangeListener{

	/**
	 * Set to the application context in onCreate; getContext returns null until the first onCreate
	 * has run.
	 */
	private static Context context;
	/**
	 * e is the function field (R.id.e) and a1 the point field (R.id.editText1); several methods
	 * declare a local named e that hides this field.
	 */
	private EditText e;
	private EditText a1;
	/**
	 * Set by onLongClick when it inserts an inverse trigonometric function; the click Android
	 * delivers after that long press only clears the flag, so the same press doesn't also insert
	 * sin(), cos() or tan().
	 */
	private boolean pulsacion_larga = false ;
    /**
     * Arguments for BloquearBotones: true disables the non-numeric keys, false enables them.
     */
    private static final  boolean BLOQUEAR = true;
    private static final  boolean DESBLOQUEAR = false;
    /**
     * Upper bound for the absolute value of any number literal in the function or the point; it is
     * also printed in the error toast as the allowed range.
     */
    private static int MAX_VALOR = 10000;
	
	/**
	 * Static access to the context stored in onCreate, usable without an activity reference.
	 */
	public static Context getContext(){ 
		return PantallaIntroducirEcuacion.context;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If inflating the layout throws, the garbage collector and finalizers are run once and
		// the layout is inflated again; a second failure is not caught.
		try{
		   setContentView(R.layout.introduccionecuaciones); 
		}
		catch (Exception exception) { //Por si esta pantalla excede el tamaño de memoria
			System.gc();
			System.runFinalization();
			System.gc();
			setContentView(R.layout.introduccionecuaciones);
		}
		/* Para que los cuadros de texto no cojan automaticamente el foco*/
		RelativeLayout root = (RelativeLayout) findViewById( R.id.RLmarco );
		// Giving focus to the root layout keeps both fields unfocused at start, so onFocusChange
		// does not clear the point or lock keys before the user touches a field.
		root.requestFocus();
		PantallaIntroducirEcuacion.context = getApplicationContext(); //obtenemos el Contexto de la aplicación
		e =(EditText) findViewById (R.id.e);
		a1 =(EditText) findViewById (R.id.editText1);
		// Returning true consumes every touch, so the field never runs its own handling (no soft
		// keyboard, no default cursor placement); GestionarCursor does both jobs on ACTION_DOWN
		// and ACTION_MOVE only.
		e.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	        	if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE)
	            {		
	            	GestionarCursor(e,v,event);
	            }
	     
	            return true;
	        }
	    });
		a1.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	            
	           
	            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE)
	            {		
	            	GestionarCursor(a1,v,event);
	            }

	            return true;
	        }
	    });
		
		// Texts saved in Ajustes by an earlier visit are shown again.
		e.setText(Ajustes.getecuacion());
		a1.setText(Ajustes.geta());
		e.setOnFocusChangeListener(this);
		a1.setOnFocusChangeListener(this);
		// Every keypad key goes to onClick; borrar, sin, cos and tan also get onLongClick for
		// clear-all and for asin/acos/atan.
		findViewById(R.id.tangente).setOnClickListener(this);
		findViewById(R.id.normal).setOnClickListener(this);
		findViewById(R.id.derivar).setOnClickListener(this);
		findViewById(R.id.uno).setOnClickListener(this);
		findViewById(R.id.dos).setOnClickListener(this);
		findViewById(R.id.tres).setOnClickListener(this);
		findViewById(R.id.cuatro).setOnClickListener(this);
		findViewById(R.id.cinco).setOnClickListener(this);
		findViewById(R.id.seis).setOnClickListener(this);
		findViewById(R.id.siete).setOnClickListener(this);
		findViewById(R.id.ocho).setOnClickListener(this);
		findViewById(R.id.nueve).setOnClickListener(this);
		findViewById(R.id.cero).setOnClickListener(this);
		findViewById(R.id.pi).setOnClickListener(this);
		findViewById(R.id.nume).setOnClickListener(this);
		findViewById(R.id.abrirp).setOnClickListener(this);
		findViewById(R.id.cerrarp).setOnClickListener(this);
		findViewById(R.id.elevado).setOnClickListener(this);
		findViewById(R.id.equis).setOnClickListener(this);
		findViewById(R.id.borrar).setOnClickListener(this);
		findViewById(R.id.borrar).setOnLongClickListener(this);
		findViewById(R.id.mas).setOnClickListener(this);
		findViewById(R.id.menos).setOnClickListener(this);
		findViewById(R.id.producto).setOnClickListener(this);
		findViewById(R.id.division).setOnClickListener(this);
		findViewById(R.id.raiz).setOnClickListener(this);
		findViewById(R.id.abs).setOnClickListener(this);
		findViewById(R.id.log).setOnClickListener(this);
		findViewById(R.id.ln).setOnClickListener(this);
		findViewById(R.id.sin).setOnClickListener(this);
		findViewById(R.id.sin).setOnLongClickListener(this);
		findViewById(R.id.cos).setOnClickListener(this);
		findViewById(R.id.cos).setOnLongClickListener(this);
		findViewById(R.id.tan).setOnClickListener(this);
		findViewById(R.id.tan).setOnLongClickListener(this);
		findViewById(R.id.sec).setOnClickListener(this);
		findViewById(R.id.csec).setOnClickListener(this);
		findViewById(R.id.ctan).setOnClickListener(this);
		

		
		/**
		 * Primer tabhost, que indica en que pantalla estamos
		 */
		Resources res = getResources(); // para los iconos
		// Four tabs are built in order teoria, ecuaciones, autoevaluacion, problemas, so index 1
		// is this screen.
		TabHost tabs=(TabHost)findViewById(R.id.tabhost);
		tabs.setup();		
		TabHost.TabSpec spec=tabs.newTabSpec("teoria");
		spec.setContent(R.id.tab1);
		spec.setIndicator(getString(R.string.teoriatab),res.getDrawable(R.drawable.selectortabteoria)); 
		tabs.addTab(spec);
		spec=tabs.newTabSpec("ecuaciones");
		spec.setContent(R.id.tab2);
		spec.setIndicator(getString(R.string.practicatab),res.getDrawable(R.drawable.selectortabpractica));  
		tabs.addTab(spec);
	     spec=tabs.newTabSpec("autoevaluacion");
	      spec.setContent(R.id.tab3);
	      spec.setIndicator(getString(R.string.testtab),res.getDrawable(R.drawable.selectortabtest));  
	      tabs.addTab(spec);
	      spec=tabs.newTabSpec("problemas");
	      spec.setContent(R.id.tab4);
	      spec.setIndicator(getString(R.string.problemastab),res.getDrawable(R.drawable.selectortabproblemas));  
	      tabs.addTab(spec); 
	      
	      for (int i = 0; i < tabs.getTabWidget().getChildCount(); i++) {
	    	  tabs.getTabWidget().getChildAt(i).setBackgroundColor(getResources().getColor(R.color.tabpractica));
	    	  TextView tv = (TextView) tabs.getTabWidget().getChildAt(i).findViewById(android.R.id.title); //Unselected Tabs
	    	  tv.setTextColor(getResources().getColor(R.color.tabnoselected));
	    	  } 
	      // The current tab is chosen before the change listener is attached, so this initial
	      // selection does not trigger navigation.
	      tabs.setCurrentTab(1);
	      TextView tv = (TextView) tabs.getCurrentTabView().findViewById(android.R.id.title); //for Selected Tab
	      tv.setTextColor(getResources().getColor(R.color.tabselected));
	      tabs.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
		      @Override         
		      public void onTabChanged(String tabId) {
		    	  // Any tab change saves both texts. For teoria, autoevaluacion or problemas the
		    	  // matching activity is started, and in every case the view tree is then unbound
		    	  // and this activity finishes.
		    	  GuardarValores();
		    	  if (tabId.equals("teoria")){
						Intent i = new Intent(getApplicationContext(),PantallaTeoria.class);
						startActivity(i); 
		    	  }
		    	  else if (tabId.equals("autoevaluacion")){
							Intent i = new Intent(getApplicationContext(),PantallaAutoevaluacion.class);
							startActivity(i); 
			      }
		    	  else if (tabId.equals("problemas")){
						Intent i = new Intent(getApplicationContext(),PantallaProblemas.class);
						startActivity(i); 
				  } 
		    	  unbindDrawables(findViewById(R.id.RLmarco));
		    	  System.gc(); //Llamanos al GarbageCollector.
		    	  finish();
		      }
	    }); 
	      
	      
	      /**
	       * BOTON_BACK
	       */
	      ImageButton back = (ImageButton) findViewById(R.id.back);
		  // The on-screen back button runs the same code as the hardware back key.
		  back.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onBackPressed();
				}
		  });
	      
	      /**
	       * PREFERENCIAS
	       */
	      ImageButton preferencias = (ImageButton) findViewById(R.id.preferences);
		  preferencias.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Moving focus to the root first ends editing in either field; then the texts
					// are saved before the preferences screen opens.
					RelativeLayout root = (RelativeLayout) findViewById( R.id.RLmarco );
	    			root.requestFocus();
	    			GuardarValores();
					Intent i = new Intent(getApplicationContext(),PantallaPreferencias.class);
					startActivity(i); 
				}
		  });
		  
		  /**
	       * LOGO_EXTERNO
	       */
	      ImageButton imag = (ImageButton) findViewById(R.id.ImageButton1);
	      imag.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					RelativeLayout root = (RelativeLayout) findViewById( R.id.RLmarco );
	    			root.requestFocus();
	    			GuardarValores();
					// If no activity can handle the web link, startActivity throws and the catch
					// block shows a dialog instead.
					try{
					    	Intent intent = new Intent(Intent.ACTION_VIEW);
						    intent.setData(Uri.parse("http://www.publisher.example"));
						    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						    startActivity(intent);
					} catch (Exception e) {
							// A dialog that cannot be dismissed by tapping outside; its positive
							// button opens a store page in a browser, its negative button only
							// closes it.
							final AlertDialog.Builder dialogo = new AlertDialog.Builder(PantallaIntroducirEcuacion.this);			  
							dialogo.setIcon(R.drawable.logo_superior);
							dialogo.setTitle(getString(R.string.webaplicacion));
							dialogo.setMessage(getString(R.string.appweb));  
							dialogo.setCancelable(false);
							dialogo.setPositiveButton(getString(R.string.descargar), new DialogInterface.OnClickListener() {				
								public void onClick(DialogInterface dialogo, int id) {
									Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/")); //dejo la dirección general
									startActivity(browserIntent);
								}		
							});
							dialogo.setNegativeButton(getString(R.string.nodescargar), new DialogInterface.OnClickListener() {				
								public void onClick(DialogInterface dialogo, int id) {
								}		
							});
							dialogo.setCancelable(false);
							dialogo.show();
					}
				}
		  });
	}
	
	@Override
    public void onResume() {
        super.onResume();
        // Selects tab 1 again and reloads both texts from Ajustes, so values changed while another
        // screen was showing appear here.
        TabHost tabs=(TabHost)findViewById(R.id.tabhost);
        tabs.setup();	
        tabs.setCurrentTab(1);
        RecuperarValores();
    }
   
    @Override
    public void onPause() {
        super.onPause();
        // Focus leaves the fields before the texts are saved to Ajustes.
        RelativeLayout root = (RelativeLayout) findViewById( R.id.RLmarco );
		root.requestFocus();
		GuardarValores();
    }
   
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Gaining focus on the point field disables every key except digits, π, e, minus and
		// delete, and clears the point text each time. Gaining focus on the function field enables
		// all keys again. Losing focus does nothing.
		if (hasFocus){
			EditText e = (EditText)findViewById(v.getId());
			if (v.getId()==R.id.editText1){
				BloquearBotones(BLOQUEAR);
				e.setText("");		
			}
			else if (v.getId()==R.id.e){
				BloquearBotones(DESBLOQUEAR);	
			}
		}

	}

	
	/**
	 * Places the cursor of field e at the touched character and keeps a scroll window in Ajustes
	 * (p_primera is the first visible index). Each field has its own pair of stored values. One
	 * character is taken to be paddingLeft + textScaleX pixels wide. The result is clamped to the
	 * text, applied, and saved back for the same field.
	 */
	public void GestionarCursor(EditText e, View v,MotionEvent event){
		int p_actual = 0;
		int p_primera = 0;
		switch(e.getId()) {
		   	case R.id.e: 
		   		p_actual=Ajustes.getp_actual();
		   		p_primera=Ajustes.getp_primera();
		   		break;
		   	case R.id.editText1: 
		   		p_actual=Ajustes.getp_actual1();
		   		p_primera=Ajustes.getp_primera1();
		   		break;
		   	}
		
		// Example: width 300, paddings 10 and 10, scale 1 gives a unit of 11 and p_edit =
		// (300-10-10-1)/11 = 25 visible characters; a touch at x=55 gives posicion 5.
		int p_edit = (int) ((e.getWidth()-e.getPaddingLeft()-e.getPaddingRight()-e.getTextScaleX())/(e.getPaddingLeft()+e.getTextScaleX()));
		int posicion=(int) (event.getX()/(e.getPaddingLeft()+e.getTextScaleX()));
		// Only when the text is wider than the field: a touch in the leftmost cell puts the cursor
		// at p_primera and scrolls back one, the rightmost cell puts it at p_primera+p_edit and
		// scrolls forward one unless already at the end, and any other touch is offset by
		// p_primera.
		if (e.getWidth()< e.getText().toString().length()*(e.getPaddingLeft()+e.getTextScaleX())){
            if (event.getX() < e.getPaddingLeft()+e.getTextScaleX()){
                p_actual = p_primera;
                if (p_primera>0)p_primera--;
            }
            else if (event.getX() > e.getWidth()-e.getPaddingLeft()-e.getTextScaleX() ){
                p_actual = p_primera+p_edit;
                if (p_primera<e.getText().toString().length()-p_edit)p_primera++;
            }
            else{
                p_actual =(int) (p_primera + event.getX()/(e.getPaddingLeft()+e.getTextScaleX()));  
            }
        }
        else{
            p_actual=posicion;   
        }
		// Keeps the index valid for setSelection. Example: a touch at x=200 on a 10-character text
		// gives column 18, which is cut to 10.
		if(p_actual> e.getText().toString().length()){
            p_actual= e.getText().toString().length();
        }
        else if((p_actual<0)){
            p_actual=0;
        }
        e.setSelection(p_actual);
        // Requesting focus here is what fires onFocusChange when the user moves to the other
        // field; the keyboard is hidden right after.
        e.requestFocus();
        InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		// Writes the new cursor and scroll values back to the fields of Ajustes that belong to the
		// touched EditText.
		switch(e.getId()) {
	   	    case R.id.e:
	   	    	Ajustes.setp_actual(p_actual);
	   	    	Ajustes.setp_primera(p_primera);
	   	    	break;
	   	    case R.id.editText1:
	   	    	Ajustes.setp_actual1(p_actual);
	   	    	Ajustes.setp_primera1(p_primera);
	   	    	break;
		}
	}

	/**
	 * Acts only if a field has focus. Long-pressing delete clears the focused field. Long-pressing
	 * sin, cos or tan while the function field has focus inserts asin(), acos() or atan() at the
	 * cursor and puts the cursor between the parentheses.
	 */
	@Override
	public boolean onLongClick(View v) {
		int foco= TieneFoco();
		if (foco!=-1){
			EditText e = (EditText)findViewById(foco);
		   	// Clearing also resets the stored first visible index, whichever field is focused.
		   	if(v.getId()==R.id.borrar){
		   		e.setText("");
		   		Ajustes.setp_primera(0);
	    	}
	    	else if(e.getId()==R.id.e){
	    		pulsacion_larga=true;
	    		int p_primera=0;
	    		// Example: "2+" with the cursor at 2 and a long press on sin gives "2+asin()" and
	    		// cursor 2+6-1=7, between the parentheses.
	    		int p_actual = e.getSelectionStart();
	    		String ecuacion= e.getText().toString();
	    		String parte1="";
	    		String parte2="";
	    		String medio="";
	    		switch (v.getId()) {
    			   case R.id.tan: 
    			   		parte1 = ecuacion.substring(0, p_actual);
    					parte2 = ecuacion.substring(p_actual);
    					medio="atan()";
    					break;
    			   case R.id.sin: 
    				   	parte1 = ecuacion.substring(0, p_actual);
						parte2 = ecuacion.substring(p_actual);
						medio="asin()";
    					break;
    			   case R.id.cos: 
    				   	parte1 = ecuacion.substring(0, p_actual);
						parte2 = ecuacion.substring(p_actual);
						medio="acos()";
    					break;
	    		}
	    		ecuacion=parte1+medio+parte2;
	    		e.setText(ecuacion);
	    		if (v.getId()==R.id.sin || v.getId()==R.id.cos ||v.getId()==R.id.tan){
	    			p_actual=medio.length()+p_actual-1;
	    		}
	    		else p_actual=p_actual+medio.length();
				e.setSelection(p_actual);
				float p_edit = (e.getWidth() - e.getPaddingLeft() -e.getPaddingRight()-e.getTextScaleX())/(e.getPaddingLeft()+e.getTextScaleX());
				// p_primera starts at 0 here, so the stored scroll becomes 0, or 1 if the text is
				// now longer than the visible character count.
				if (p_edit < e.getText().toString().length()) p_primera++;
										    							
	    		Ajustes.setp_actual(p_actual);
				Ajustes.setp_primera(p_primera);
	    	}	
		}
		// Returning false leaves the long press unconsumed, so Android also delivers a click;
		// pulsacion_larga makes that click do nothing.
		return false;
	}

	/**
	 * The derivar, tangente and normal keys validate and launch; every other key edits the focused
	 * field at its cursor.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.derivar || v.getId()==R.id.tangente || v.getId()==R.id.normal){
			RelativeLayout root = (RelativeLayout) findViewById( R.id.RLmarco );
            root.requestFocus();
			/* modificacion expresion */
			String ecuacion = e.getText().toString().replace("-1x", "-x").replace("+1x", "+x").replace("(-1x", "(-x").replace("(1x", "(x").replace("*1x","*x").replace("(-0", "(0"); 
			/* comprobacion formula correcta */
			Parser parser = new Parser();
			Variable x = Variable.make("x");
			parser.allow(x);
	        try {
	            ecuacion = AnadirAsteriscos(ecuacion);
	            ecuacion = Notacion(ecuacion);
	            // The parse result is not kept. The call only checks the syntax, with x as the one
	            // allowed variable; an error jumps to the SyntaxException handler, which shows the
	            // generic equation error.
	            parser.parseString(ecuacion);
	            Funciones funciones = new Funciones(this);
				ecuacion = funciones.QuitarUNOS(funciones.AnadirSignoMAS(ecuacion));
				ecuacion = funciones.ColocarEcuacion(ecuacion);
				ecuacion = funciones.AnadirParentesisNumerador(ecuacion);
				ecuacion = funciones.QuitarParentesisInnecesarios(ecuacion,null);
				// After the Funciones rewrites, any remaining "+-", "**", "*-", "/-" or "^-"
				// rejects the input with the generic error. Otherwise the zero-denominator,
				// several-quotients and too-large-number checks run in that order, and only the
				// first failing one is reported.
				if(ecuacion.indexOf("+-")==-1 && ecuacion.indexOf("**")==-1 && ecuacion.indexOf("*-")==-1 && ecuacion.indexOf("/-")==-1 && ecuacion.indexOf("^-")==-1){
						 if (DenominadorNulo(ecuacion)){
								Toast.makeText(getApplicationContext(),getString(R.string.errordennulo), Toast.LENGTH_SHORT).show();
						  }
						  else if(HayVariosCocientes(ecuacion)){ 
						    	Toast.makeText(getApplicationContext(),getString(R.string.errorcocientes), Toast.LENGTH_SHORT).show();
						  }
						  else if (NumeroMasMAX_VALOR(ecuacion)){
							  Toast.makeText(getApplicationContext(),getString(R.string.errornumerosenormes)+" -"+Integer.toString(MAX_VALOR)+" "+getString(R.string.y)+" "+Integer.toString(MAX_VALOR)+".", Toast.LENGTH_SHORT).show();
						  }
						  else{
							    // 0 means derivative only, 1 tangent, 2 normal; the extra "valor"
							    // tells the resolution screen which one.
							    int valor = 0;
								String a= a1.getText().toString(); 
								switch (v.getId()){
								case R.id.derivar:
									GuardarValores();
								    // The derivative needs no point, so it launches at once with
								    // the rewritten function. The screen gets that rewritten text
								    // while Ajustes keeps what the user typed.
								    Intent ActividadElección = new Intent (this,PantallaResolucion.class);
								    ActividadElección.putExtra("valor", valor);
								    ActividadElección.putExtra("ecuacion", ecuacion);
								    startActivity(ActividadElección);
									break;
								case R.id.tangente:
									valor = 1; 
									break;
								case R.id.normal:
									valor=2;
									break;
								}
								if (valor!=0){
									// Tangent and normal need a point; an empty field or a lone
									// minus sign is rejected with its own message.
									if (a.equals("")){
										 Toast.makeText(getApplicationContext(),getString(R.string.errorpuntovacio), Toast.LENGTH_SHORT).show();
									}
									else if (a.equals("-")) {
										 Toast.makeText(getApplicationContext(),getString(R.string.errorintroducirsolucion), Toast.LENGTH_SHORT).show();
									}
									else{
										// The point goes through the same implicit-multiplication
										// and notation rewriting as the function, so "2π" becomes
										// "2*pi". It is checked only against MAX_VALOR, not
										// parsed.
										a = AnadirAsteriscos(a);
								        a = Notacion(a);
										if (NumeroMasMAX_VALOR(a)){
											Toast.makeText(getApplicationContext(),getString(R.string.errornumerosenormes)+" -"+Integer.toString(MAX_VALOR)+" "+getString(R.string.y)+" "+Integer.toString(MAX_VALOR)+".", Toast.LENGTH_SHORT).show();
										}
										else{
											GuardarValores();
											Intent ActividadElección = new Intent (this,PantallaResolucion.class);
											ActividadElección.putExtra("valor", valor);
											ActividadElección.putExtra("ecuacion", ecuacion);
											ActividadElección.putExtra("a", a);
											startActivity(ActividadElección); 
										}
									}
								}
						}
				}
				else Toast.makeText(getApplicationContext(),getString(R.string.errorecuacion)+".", Toast.LENGTH_SHORT).show();
	      } catch (SyntaxException e) {
	    	  Toast.makeText(getApplicationContext(),getString(R.string.errorecuacion)+".", Toast.LENGTH_SHORT).show();
	      }
		}
	
		    else{
		    	// The click that follows a long press is skipped once.
		    	if(pulsacion_larga){
		    		pulsacion_larga=false;
		    	}
		    	else{
					int foco= TieneFoco();
					if (foco!=-1){
						EditText e = (EditText)findViewById(TieneFoco());
						int p_primera=0;
						switch (e.getId()){
							case R.id.e:
								p_primera= Ajustes.getp_primera();
								break;
							case R.id.editText1:	
								p_primera= Ajustes.getp_primera1() ;
								break;
						}
						int p_actual = e.getSelectionStart();
						String ecuacion= e.getText().toString();
						String parte1="";
						String parte2="";
						String medio="";
				    	// The text is split at the cursor; the key's text goes between the two
				    	// parts.
				    	parte1 = ecuacion.substring(0, p_actual);
				    	parte2 = ecuacion.substring(p_actual);
				    	switch (v.getId()) {
				    		case R.id.pi: 	
				    			// π and √ are inserted as single Unicode characters; Notacion
				    			// later turns them into pi and sqrt.
				    			medio="\u03c0";
				    			break;
				    		case R.id.nume: 
				    			medio="e";
				    			break;
				    		case R.id.sec: 
				    			medio="sec()";
				    			break;
				    		case R.id.csec: 
				    			medio="csec()";
				    			break;
				    		case R.id.ctan: 
				    			medio="cot()";
				    			break;
				    		case R.id.ln: 
				    			medio="ln()";
				    			break;
				    		case R.id.sin: 
				    			medio="sin()";
				    			break;
				    		case R.id.cos: 
				    			medio="cos()";
				    			break;
				    		case R.id.tan: 
				    			medio="tan()";
				    			break;
				    		case R.id.uno: 
				    			medio="1";
				    			break;
				    		case R.id.dos: 
				    			medio="2"; 
				    			break;
				    		case R.id.tres: 
				    			medio="3";
				    			break;
				    		case R.id.cuatro: 
				    			medio="4";
				    			break;
				    		case R.id.cinco: 
				    			medio="5";
				    			break;
				    		case R.id.seis: 
				    			medio="6";
				    			break;
				    		case R.id.siete: 
				    			medio="7"; 
				    			break;	
				    		case R.id.ocho: 
				    			medio="8";
				    			break;
				    		case R.id.nueve: 
				    			medio="9";
				    			break;
				    		case R.id.cero: 
				    			medio="0";
				    			break;
				    		case R.id.equis: 
				    			medio="x";
				    			break;
				    		case R.id.log: 
				    			medio="log()";
				    			break;
				    		case R.id.abs: 
				    			medio="abs()";
				    			break;
				    		case R.id.raiz: 
				    			medio="\u221a";
				    			break; 
				    		case R.id.division: 
				    			medio="/";
				    			break;
				    		case R.id.producto: 
				    			medio="*";
				    			break;
				    		case R.id.mas: 
				    			medio="+"; 
				    			break;
				    		case R.id.menos: 
				    			// In the function field minus is always inserted. In the point
				    			// field it is inserted only at position 0 and only if the text has
				    			// no minus yet; otherwise medio stays empty and the text does not
				    			// change.
				    			if (foco==R.id.e)medio="-";
				    			else{
				    				int pcursor =  e.getSelectionStart();
				    				String s = e.getText().toString();
				    				if(pcursor==0 && s.indexOf("-")==-1){
				    					medio="-";
				    				}
				    			}
				    			break;
				    		case R.id.elevado: 
				    			medio="^";
				    			break;
				    		case R.id.abrirp: 
				    			medio="("; 
				    			break;
				    		case R.id.cerrarp: 
				    			medio=")";
				    			break;
				    		case R.id.borrar:
				    			// Delete drops the character before the cursor; at position 0
				    			// nothing is removed.
				    			if (p_actual >0) parte1 = ecuacion.substring(0, p_actual-1);
				    			break;
				    	}
				    	ecuacion=parte1+medio+parte2;
				    	e.setText(ecuacion);
				    	// Delete moves the cursor back one; function keys put it inside their
				    	// parentheses; anything else puts it after the inserted text. Example: "x"
				    	// with cursor 1 and ln gives "xln()" and cursor 1+4-1=4.
				    	if (v.getId()==R.id.borrar){
				    		if (p_actual >0){
				    			p_actual =p_actual-1;
				    			p_actual=p_actual+medio.length();
				    		}
				    
				    	}
				    	else if (v.getId()==R.id.abs || v.getId()==R.id.ln || v.getId()==R.id.log ||v.getId()==R.id.sin || v.getId()==R.id.cos
				    			||v.getId()==R.id.tan ||v.getId()==R.id.sec ||v.getId()==R.id.csec ||v.getId()==R.id.ctan){
				    			p_actual=medio.length()+p_actual-1;
				    		
				    	}
				    	else p_actual=medio.length()+p_actual;
				    
				    	e.setSelection(p_actual);
				    	// Same visible-character estimate as in GestionarCursor. Once the text
				    	// exceeds it, each insertion advances the first visible index and each
				    	// deletion moves it back.
				    	float p_edit =  (e.getWidth() - e.getPaddingLeft() -e.getPaddingRight()-e.getTextScaleX())/(e.getPaddingLeft()+e.getTextScaleX());
						if ( p_edit < e.getText().toString().length() && v.getId()!=R.id.borrar) {
							p_primera++;			
						} 
						else if (p_edit <= e.getText().toString().length() && v.getId()==R.id.borrar){
							p_primera--;
						}
																    
						// The cursor and scroll values are stored for the field that was edited.
						switch(e.getId()) {
					    	case R.id.e: 	
					    		Ajustes.setp_actual(p_actual);
					    		Ajustes.setp_primera(p_primera);
					    		break;
					    	case R.id.editText1: 
					    		Ajustes.setp_actual1(p_actual); 
					    		Ajustes.setp_primera1(p_primera);
					    		break;
						}
					}
		    	
		    	}
		    	
		    	
		 }
	}
	/*-----------------------------------------------------------------------------------
	 * METODOS COMPROBACION DE ECUACION CORRECTA	                      				|
	 * ----------------------------------------------------------------------------------*/
	private boolean DenominadorNulo(String ec) {
		// True if "/" is followed at once by "0", or by "(" and then "0". Each loop bound keeps
		// the look-ahead inside the array, so texts of one or two characters fall through to
		// false.
		char[] cadena = ec.toCharArray();
		for(int i=0;i<ec.length()-1;i++) {
			if(cadena[i]=='/' && cadena[i+1]=='0') {
				return true;
			}
		}
		for(int i=0;i<ec.length()-2;i++) {
			if(cadena[i]=='/' && cadena[i+1]=='(' && cadena[i+2]=='0') {
				return true;
			}
		}
		return false;
	}

	
	/*-----------------------------------------------------------------------------------
	 * 					 	BLOQUEAR BOTONES PRINCIPALES									|
	 * ----------------------------------------------------------------------------------*/	
	private void BloquearBotones(boolean bloquear) {
		// The 17 keys that make sense only in a function; the digits, π, e, minus and delete are
		// left unchanged.
		Button b1 =(Button) findViewById (R.id.mas);
		Button b3 =(Button) findViewById (R.id.abrirp);
		Button b4 =(Button) findViewById (R.id.cerrarp);
		Button b5 =(Button) findViewById (R.id.elevado);
		Button b6 =(Button) findViewById (R.id.equis);
		Button b9 =(Button) findViewById (R.id.ln);
		Button b10 =(Button) findViewById (R.id.log);
		Button b11 =(Button) findViewById (R.id.abs);
		Button b12 =(Button) findViewById (R.id.raiz);
		Button b13 =(Button) findViewById (R.id.sin);
		Button b14 =(Button) findViewById (R.id.cos);
		Button b15 =(Button) findViewById (R.id.tan);
		Button b16 =(Button) findViewById (R.id.producto);
		Button b17 =(Button) findViewById (R.id.division);
		Button b18 =(Button) findViewById (R.id.sec);
		Button b19 =(Button) findViewById (R.id.csec);
		Button b20 =(Button) findViewById (R.id.ctan);
		
		if (bloquear==false){
			b1.setEnabled(true);
			b3.setEnabled(true);
			b4.setEnabled(true);
			b5.setEnabled(true);
			b6.setEnabled(true);
			b9.setEnabled(true);
			b10.setEnabled(true);
			b11.setEnabled(true);
			b12.setEnabled(true);
			b13.setEnabled(true);
			b14.setEnabled(true);
			b15.setEnabled(true);
			b16.setEnabled(true);
			b17.setEnabled(true);
			b18.setEnabled(true);
			b19.setEnabled(true);
			b20.setEnabled(true);
		}
		else{
			b1.setEnabled(false);
			b3.setEnabled(false);
			b4.setEnabled(false);
			b5.setEnabled(false);
			b6.setEnabled(false);
			b9.setEnabled(false);
			b10.setEnabled(false);
			b11.setEnabled(false);
			b12.setEnabled(false);
			b13.setEnabled(false);
			b14.setEnabled(false);
			b15.setEnabled(false);
			b16.setEnabled(false);
			b17.setEnabled(false);
			b18.setEnabled(false);
			b19.setEnabled(false);
			b20.setEnabled(false);
		}
	}
	
	/**
	 * Copies both field texts into Ajustes. That is where the texts survive while other screens
	 * are open, and where RecuperarValores reads them back.
	 */
	public void GuardarValores(){
		/*Actualizamos el valor de las pantallas*/
		Ajustes.setecuacion(e.getText().toString());
		Ajustes.seta(a1.getText().toString());
	}
	 

	/**
	 * Overwrites both fields with the texts last saved in Ajustes.
	 */
	public void RecuperarValores(){
		e.setText(Ajustes.getecuacion());
		a1.setText(Ajustes.geta());
	}
	
	/**
	 * Returns the id of the focused field, checking the function field first, or -1 if neither has
	 * focus.
	 */
	private int TieneFoco(){
		int i= R.id.e;
		EditText e =(EditText) findViewById (R.id.e);
		if(!e.hasFocus()){
			e =(EditText) findViewById (R.id.editText1);
			if(e.hasFocus())	i=R.id.editText1;
			else i =-1;
		}
		return i;
	}
	
	/**
	 * Splits at + and - outside parentheses and keeps each sign as its own entry. Example:
	 * "x^2-(x+1)+3" gives ["x^2", "-", "(x+1)", "+", "3"]. A leading sign becomes a lone entry
	 * ("-x" gives ["-", "x"]). The last piece is added only if the nesting count is 0 at the final
	 * character, and an empty string gives an empty list.
	 */
	public List<String> SepararEnSumandos(String ec){
		List<String> s = new ArrayList<String>();
		char[] cadena = ec.toCharArray();
		int parentesis = 0;
		int i1=0;
		for(int i=0;i<ec.length();i++){
			if(cadena[i]=='(') parentesis++;
			else if(cadena[i]==')')parentesis--;
			if((cadena[i]=='+'||cadena[i]=='-') && parentesis==0){
				if(i>0){
					s.add(ec.substring(i1, i));
					s.add(ec.substring(i, i+1));
				}
				else{
					s.add(""+cadena[i]);
				}
				i1=i+1;
			}
			else if( i==ec.length()-1 && parentesis==0){
				s.add( ec.substring( i1,i+1) );
			}
		}
		return s;
	}
	
	/**
	 * Same splitting as SepararEnSumandos, but at * and / outside parentheses.
	 */
	private List<String> SepararEnProductosTotales(String ec){
		List<String> s = new ArrayList<String>();
		char[] cadena = ec.toCharArray();
		int parentesis = 0;
		int i1=0;
		for(int i=0;i<ec.length();i++){
			if(cadena[i]=='(') parentesis++;
			else if(cadena[i]==')')parentesis--;
			if((cadena[i]=='*'||cadena[i]=='/') && parentesis==0){
				if(i>0){
					s.add(ec.substring(i1, i));
					s.add(ec.substring(i, i+1));
				}
				else{
					s.add(""+cadena[i]);
				}
				i1=i+1;
			}
			else if( i==ec.length()-1 && parentesis==0){
				s.add( ec.substring( i1,i+1) );
			}
		}
		return s;
	}
	
	
	/**
	 * True if any summand has more than one top-level "/". Example: "1/x/2" splits into ["1", "/",
	 * "x", "/", "2"], and the count reaches 2. "x/(1/x)" has one top-level slash and "1/x+2/x" has
	 * one per summand, so both give false. The count restarts for each summand.
	 */
	private boolean HayVariosCocientes(String ec) {
		List<String> s = SepararEnSumandos(ec);
		int  cont = 0;
		for(int i=0;i<s.size();i++){
			List<String> productos = SepararEnProductosTotales(s.get(i));
			if(productos.size()>2){
				cont=0;
				for(int j=0; j<productos.size();j++){
					if(productos.get(j).equals("/")){
						cont++;
					}
					if(cont>1) {
						 return true;
					}
				}
			}
		}
		return false;
		
	}
	
	/**
	 * Every operator, parenthesis, x and function name becomes '@', and the text is split so that
	 * only the number literals remain. For example, "10001*x" leaves "10001", which is over
	 * MAX_VALOR. asin, acos and atan are replaced before sin, cos and tan, csec before sec, and exp
	 * before x; in the other order a leftover letter would reach parseDouble. Empty pieces are
	 * skipped.
	 */
	private boolean NumeroMasMAX_VALOR(String ec){
		String[] factores = ec.replace(")", "@").replace("(","@").replace("pi","@").replace("exp","@").replace("+","@").replace("-","@").replace("*","@").replace("/","@").replace("x","@").replace("^","@").replace("ln","@").replace("log","@").replace("asin","@").replace("acos","@").replace("atan","@").replace("sqrt","@").replace("abs","@").replace("sin","@").replace("cos","@").replace("tan","@").replace("csec","@").replace("sec","@").replace("cot","@").split("\\@");
		for(int i=0; i<factores.length;i++){
			// Pieces are compared as doubles, so "1.5" is accepted; a piece that is not a number
			// makes Double.parseDouble throw NumberFormatException, which this method does not
			// catch.
			if (factores[i].length()>0 && Math.abs(Double.parseDouble(factores[i]))>MAX_VALOR) return true;
		}
		return false;
	}
	
	/**
	 * Inserts '*' for implicit multiplication in the typed text. It does so after a digit, π, e or
	 * ')' that is followed by x, '(', π, e, √ or a letter that can start a function name. It also
	 * does so after x followed by '(', √ or such a letter. π, e and ')' also take '*' before a
	 * digit. Example: "2x(x+1)" becomes "2*x*(x+1)". The last character is only copied, and an
	 * empty string returns empty.
	 */
	private String AnadirAsteriscos(String ec){
		char[] cadena = ec.toCharArray();
		StringBuilder retorno = new StringBuilder();
		int j=0; 
		for(int i=0;i<ec.length()-1;i++){
			if (cadena[i]=='0' || cadena[i]=='1' || cadena[i]=='2' || cadena[i]=='3' || cadena[i]=='4' || cadena[i]=='5' || cadena[i]=='6'
				|| cadena[i]=='7' || cadena[i]=='8' || cadena[i]=='9'){
				if (cadena[i+1]=='x' || cadena[i+1]=='(' || cadena[i+1]=='\u03C0' || cadena[i+1]=='e' || cadena[i+1]=='\u221A'
				|| cadena[i+1]=='a' || cadena[i+1]=='l' || cadena[i+1]=='s' || cadena[i+1]=='c' || cadena[i+1]=='t'){
					retorno.append(ec.substring(j, i+1)+"*");
					j=i+1;
				}
			}
			else if (cadena[i]=='s' && cadena[i+1]=='e'){
				// Skipping "se" and the next character keeps the e inside sec and csec from being
				// treated as the constant e.
				i+=2;
			}
			else if (cadena[i]=='\u03C0' || cadena[i]=='e' || cadena[i]==')'){
				if (cadena[i+1]=='0' || cadena[i+1]=='1' || cadena[i+1]=='2' || cadena[i+1]=='3' || cadena[i+1]=='4' || cadena[i+1]=='5'
						|| cadena[i+1]=='6'|| cadena[i+1]=='7' || cadena[i+1]=='8' || cadena[i+1]=='9' || cadena[i+1]=='e' || cadena[i+1]=='\u03C0'
						|| cadena[i+1]=='(' || cadena[i+1]=='x' || cadena[i+1]=='\u221A'
						|| cadena[i+1]=='a' || cadena[i+1]=='l' || cadena[i+1]=='s' || cadena[i+1]=='c' || cadena[i+1]=='t'){
					retorno.append(ec.substring(j, i+1)+"*");
					j=i+1;
				}
			}
			else if (cadena[i]=='x'){
				if(cadena[i+1]=='(' || cadena[i+1]=='\u221A'|| cadena[i+1]=='a' || cadena[i+1]=='l' || cadena[i+1]=='s' || cadena[i+1]=='c' || cadena[i+1]=='t'){
					retorno.append(ec.substring(j, i+1)+"*");
					j=i+1;
				}
				else if(cadena[i+1]=='e'){
					// x followed by e gets a '*' only when "e^" follows, so the exponential is
					// split from x before Notacion turns it into exp.
					if( (i < ec.length()-2) && (cadena[i+2]=='^') ) {  //Para que no quite el exp luego cuando pase a nuestro formato
						retorno.append(ec.substring(j, i+1)+"*");
						j=i+1;
					}
				}
			}
			
		}
		// Whatever follows the last inserted '*' is copied unchanged.
		retorno.append(ec.substring(j));
		return retorno.toString();
	}

	/**
	 * Rewrites the typed notation into the parser's. "--" becomes "+", π becomes pi and "√("
	 * becomes "sqrt(". Each e^ becomes exp(...) and every other lone e becomes exp(1). Each
	 * remaining √ becomes sqrt() around its radicand.
	 */
	private String Notacion(String ec){
		String s = ec.replace("--", "+").replace("\u03C0","pi").replace("\u221A(", "sqrt(");
		char[] cadena = s.toCharArray();
		StringBuilder retorno = new StringBuilder();
		int j=0; 
		int parentesis=0;
		boolean salir=false;
		for(int i=0;i<s.length();i++){
			if (cadena[i]=='s' && i+1<s.length() && cadena[i+1]=='e'){
				i+=2;
			}
			else if (cadena[i]=='e'){	
				// Only an e with "^" right after it and not at the end starts an exp( call; any
				// other e is written as exp(1).
				if((s.length() != i+1) && (s.length()<=i || cadena[i+1]=='^') ) {
					retorno.append(s.substring(j, i+1)+"xp(");
					// The exponent starts just after "e^" and runs to the first top-level + - * /,
					// to a ')' that closes an enclosing group, or to the end. For example,
					// "e^(x+1)*2" becomes "exp((x+1))*2" and "sin(e^x)" becomes "sin(exp(x))".
					i=i+2;
					j=i; //i llega donde el paréntesis
					salir=false;
					parentesis=0;
					while(salir==false && i<s.length()){
						if(parentesis==0 &&(cadena[i]=='+' || cadena[i]=='-' || cadena[i]=='*' || cadena[i]=='/' || cadena[i]==')' ) ){
							salir=true; //si me encuentro el fin del exponente
						}
						else{
							if(cadena[i]=='(') parentesis++;
							else if (cadena[i]==')') parentesis--;
							i++;
						}
					}
					// If the exponent ran to the end of the text, the rest is closed with ")" and
					// nothing is left to copy.
					if( s.length() != i ) {
						retorno.append( s.substring(j,i)+")" );
						j=i;
					}
					else {
						retorno.append( s.substring(j)+")" );
						j=s.length();
					}
				}
				else {
					retorno.append(s.substring(j, i+1)+"xp(1)");
					j=i+1;
				}
			}
				
		}
		retorno.append(s.substring(j));
		// "exp" and "se" are protected while any e still left becomes exp(1), then both are
		// restored. Example: "e^e" becomes "exp(e)" in the first pass and "exp(exp(1))" here.
		s= retorno.toString().replace("exp", "@").replace("se","sE").replace("e","exp(1)").replace("sE", "se").replace("@", "exp");
		cadena = s.toCharArray();
		retorno= new StringBuilder();
		int cont = 0;
		int j_raiz = 0;
		j = 0;
		// cont is 0 outside a radicand and 1 plus the open parentheses inside one; j_raiz marks
		// the √ being replaced.
		for(int i=0;i<s.length();i++){
			if ((cadena[i]=='\u221A') && (cont==0)){  // si está en el momento de encontrar una raíz
				j_raiz=i;
				cont=1;
			}
			else if(cont>0 && cadena[i]=='('){ //para cerrar todos los posibles parentesis de la raíz
				cont++;	
			}
			else if(cont > 0 && cadena[i]==')'){ //si tenmina la raíz
				if(cont==1){	
					// A ')' at depth 1 closes an enclosing group, so the radicand ends before it.
					// Example: "(√x)" becomes "(sqrt(x))".
					retorno.append(s.substring(j, j_raiz)+"sqrt("+s.substring(j_raiz+1,i)+")");
					cont=0;
					j=i;
				}
				else if( (i<s.length()) && (cadena[j_raiz+1]=='l' || cadena[j_raiz+1]=='e' || cadena[j_raiz+1]=='a' || cadena[j_raiz+1]=='s' || cadena[j_raiz+1]== 'c' || cadena[j_raiz+1]== 't')){
					// When the radicand starts with a function letter, the radicand ends at that
					// function's own ')'. Example: "√sin(x)" becomes "sqrt(sin(x))".
					retorno.append(s.substring(j, j_raiz)+"sqrt("+s.substring(j_raiz+1,i)+")");
					cont=0;
					j=i;
				}
				else{
					cont--;	
				}
			}
			else if((cadena[i]=='+' || cadena[i]=='-' || cadena[i]=='*' || cadena[i]=='/') && cont==1){
				// A top-level operator ends the radicand. Example: "√x+1" becomes "sqrt(x)+1".
				retorno.append(s.substring(j, j_raiz)+"sqrt("+s.substring(j_raiz+1,i)+")");
				cont=0;
				j=i;
			}
			else if (i==(s.length()-1) && cont==1){
				// A radicand that reaches the end of the text includes the last character.
				// Example: "√2" becomes "sqrt(2)".
				retorno.append(s.substring(j, j_raiz)+"sqrt("+s.substring(j_raiz+1,i+1)+")");
				cont=0;
				j=i+1;
			}
		}
		// Text after the last replaced radicand is copied as is.
		if(j <=s.length()) retorno.append(s.substring(j));
		return retorno.toString();	
	}
	
	/*-----------------------------------------------------------------------------------
	 * 								SETTINGS											|
	 * ----------------------------------------------------------------------------------*/
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    // Releases the view tree from the root layout, as the tab listener also does, and then
	    // runs the garbage collector.
	    unbindDrawables(findViewById(R.id.RLmarco));
	    System.gc(); //Llamanos al GarbageCollector.
	}

	/**
	 * Clears the callback of every background drawable, depth first, and empties each ViewGroup
	 * after its children have been processed.
	 */
	private void unbindDrawables(View view) {
	    if (view.getBackground() !=null) {
	        view.getBackground().setCallback(null);
	    }
	    if (view instanceof ViewGroup) {
	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	            unbindDrawables(((ViewGroup) view).getChildAt(i));
	        }
	        ((ViewGroup) view).removeAllViews();
	    }
	}

	/*
	 * Metodos propios del ciclo de vida de una activdad
	 */
	@Override
	public void onBackPressed() {
		// Stores pantalla = 1 in the private "preferenciasDeriv" preferences and writes it at once
		// with commit. It then finishes without calling the superclass method.
		SharedPreferences preferencias=getSharedPreferences("preferenciasDeriv" ,MODE_PRIVATE);
		SharedPreferences.Editor editor = preferencias.edit();
        editor.putInt("pantalla", 1);
        editor.commit();
		finish();
	}
}
