/*
 * Turns measurement-mode codes into a numeric id, and then into the localized labels used for
 * display and PDF output. The package-private constructor takes a raw mode code plus a pb sub-code
 * and fills only id, leaving the text fields null and operatingPressure empty. The public
 * constructor takes such an id and an Activity, stores the id, and looks up the short name,
 * medium, norm, pipe type, PDF label and, for four ids, the operating-pressure text from string
 * resources. Each nonzero, non-negative id the first constructor produces has a matching case in
 * the second, so an id from the first can be handed to the second.
 */
package priretor;

import android.app.Activity;

import com.rothenberger.rodatamobile.R;

public class MeasurementMode
{
	/**
	 * Signed byte: -1 marks an unknown mode code and 0 an unmatched pb sub-code, while the
	 * Activity constructor stores only the low 8 bits of its int argument here, so values above
	 * 127 wrap negative.
	 */
	public byte id;
	/**
	 * These stay null when the raw-code constructor is used; the Activity constructor sets every
	 * one of them, using an empty string where a mode has no value.
	 */
	public String measurementShortName, medium, norm, pipeType, stringForPDF;
	/**
	 * Non-empty only for ids 6, 7, 23 and 24, which split on the pbGreater30 and pbLower30
	 * resources.
	 */
	public String operatingPressure = "";
	
	/**
	 * Most codes up to 0x16 keep their value as id (0x0E gives 14, 0x13 gives 19), but 0x00 gives
	 * 9, 0x09 gives 8 and 0x08 gives 6 or 7. From 0x17 on, ids run one higher (0x18 gives 25, 0x1E
	 * gives 31) because 0x17 alone takes the two ids 23 and 24.
	 */
	MeasurementMode(int mode, int pb)
	{
		// Starting at 0 means that an 0x08 or 0x17 code whose pb is neither 0x07 nor 0x08 leaves
		// id at 0 rather than -1, because the inner switches have no default.
		id = 0;
		switch(mode)
		{
		case 0x08:{		// Gebrauchsprüfung
			// pb picks the operating-pressure variant: 0x07 gives 6 and 0x08 gives 7, and any
			// other pb matches neither case.
			switch(pb)
			{
			case 0x07:{
				id = 6;	//"Gebrauchsprüfung (> 30mbar)";
				break;
			}
			case 0x08:{
				id = 7;	//"Gebrauchsprüfung (< 30mbar)";
				break;
			}
			}
			break;
		}	
		case 0x00: { // Empty
			id = 9; //"Schreiber (Hochdruck)";
			break;
		}	
		case  0x09: { // Empty
			id = 8; //"Schreiber (Niederdruck)";
			break;
		}	
		case 0x01: { //G600
			id = 1; //belastungspruefung
			break;
		}
		case 0x02: { //G600
			id = 2; //dichtheitspruefung
			break;
		}
		case 0x03: { //Wasser
			id = 3; //belastungspruefung
			break;
		}
		case 0x04: { //Wasser
			id = 4; //dichtheitspruefung
			break;
		}
		case 0x05: { //Wasser
			id = 5; //pruefung
			break;
		}
		case 0x0A: {	//Dichtheitspruefung Abwasser
			id = 10;
			break;
		}
		case 0x0B: { //Luft
			id = 11; 	//Messung
			break;
		}
		case 0x0C: { //Luft und Wasser
			id = 12; 	//Luft und Wasser;
			break;
		}
		case 0x0D: { //Reglerpruefung
			id = 13;    //Reglerpruefung
			break;
		}
		case 0x0E: { //Festigkeitsprüfung (F100)
			id = 14; //Messung
			break;
		}
		case 0x0F: { //Dichtheitsprüfung (F100)
			id = 15; //Messung
			break;
		}
		case 0x10: { //Festigkeitsprüfung (F500)
			id = 16; //Messung
			break;
		}
		case 0x11: { //Dichtheitsprüfung (F500)
			id = 17; //Messung
			break;
		}
		case 0x13: { //Festigkeitsprüfung (F750)
			id = 19; //Messung
			break;
		}
		case 0x14: { //Dichtheitsprüfung (F750)
			id = 20; //Messung
			break;
		}
		case 0x16: { //Dichtheitsprüfung Wiederkehrprüfung
			id = 22; //Messung
			break;
		}
		case 0x17: { //Wiederkehrprüfung Gebrauchsprüfung
			// Same pb split as for 0x08, giving 23 or 24 instead.
			switch(pb)
			{
			case 0x07:{
				id = 23; //"Gebrauchsprüfung W (> 30mbar)";
				break;
			}
			case 0x08:{
				id = 24; //"Gebrauchsprüfung W (< 30mbar)";
				break;
			}
			}
			break;
		}
		case 0x18: { // Verifica di pressione
			id = 25;
			break;
		}
		case 0x19: { // Verifica di tenuta
			id = 26;
			break;
		}
		case 0x1A: { // Indirekte Messmethode UNI 11137
			id = 27; //Messung identificazione tenute indirette
			break;
		}
		case 0x1B: { // Direkte Messmethode UNI 11137
			id = 28; //Messung - identificazione tenute dirette
			break;
		}
		case 0x1C: {
			id = 29; //Messung tubazioni interrate (t = 6 min)
			break;
		}
		case 0x1D: {
			id = 30; //Messung tubazioni non interrate (t = 6 min)
			break;
		}
		case 0x1E: {
			id = 31; //Messung tubazioni con t = 7min
			break;
		}
		// Codes without a case, such as 0x06, 0x07, 0x12, 0x15, negative values or anything above
		// 0x1E, end up as -1.
		default: {
			id = -1;
			break;
		}
		}
	}
	
	/**
	 * Each case sets all five text fields from string resources or to an empty string, so none of
	 * them is left null by this constructor; the resulting text depends on the Activity's current
	 * locale resources.
	 */
	public MeasurementMode(int mode, Activity act)
	{
		// Narrowing cast keeps only the low 8 bits, so an int of 256 would be stored as 0 while
		// the switch below still tests the full int.
		id = (byte)mode;
		operatingPressure = "";
		
		switch(mode)
		{	
		// Ids 1 to 4 all take R.string.luft as medium; 1 and 2 pair gasleitung with normG600,
		// while 3 and 4 pair wasserleitung with an empty norm.
		case 1:		// belastungspruefung
		{
			measurementShortName = act.getString(R.string.belastungsPrufung);
			medium = act.getString(R.string.luft);
			norm = act.getString(R.string.normG600);
			pipeType = act.getString(R.string.gasleitung);
			stringForPDF = act.getString(R.string.belastungsPrufungGasString);
			break;
		}
		case 2:		// dichtheitspruefung
		{
			measurementShortName = act.getString(R.string.dichtheitsPrufung);
			medium = act.getString(R.string.luft);
			norm = act.getString(R.string.normG600);
			pipeType = act.getString(R.string.gasleitung);
			stringForPDF = act.getString(R.string.dichtheitsPrufungGasString);
			break;
		}
		case 3:		// belastungspruefung
		{
			measurementShortName = act.getString(R.string.belastungsPrufung);
			medium = act.getString(R.string.luft);
			norm = "";
			pipeType = act.getString(R.string.wasserleitung);
			stringForPDF = act.getString(R.string.belastungsPrufungWasserString);
			break;
		}	
		case 4:		// dichtheitspruefung
		{
			measurementShortName = act.getString(R.string.dichtheitsPrufung);
			medium = act.getString(R.string.luft);
			norm = "";
			pipeType = act.getString(R.string.wasserleitung);
			stringForPDF = act.getString(R.string.dichtheitsPrufungWasserString);
			break;
		}
		case 5:	// prufung
		{
			measurementShortName = act.getString(R.string.prufungWater);
			medium = act.getString(R.string.wasser);
			norm = "";
			pipeType = act.getString(R.string.wasserleitung);
			stringForPDF = act.getString(R.string.prufungWaterString);
			break;

		}			
		// Ids 6 and 7 share short name and PDF label and differ in norm (normG600 versus
		// normVP952) and in operatingPressure (pbGreater30 versus pbLower30).
		case 6:
		{
			measurementShortName = act.getString(R.string.gebrauchPrufung);
			medium = act.getString(R.string.gas);
			norm = act.getString(R.string.normG600);
			pipeType = act.getString(R.string.gasleitung);
			stringForPDF = act.getString(R.string.gebrauchPrufungString);
			operatingPressure = act.getString(R.string.pbGreater30);
			break;
		}
		case 7:
		{
			measurementShortName = act.getString(R.string.gebrauchPrufung);
			medium = act.getString(R.string.gas);
			norm = act.getString(R.string.normVP952);
			pipeType = act.getString(R.string.gasleitung);
			stringForPDF = act.getString(R.string.gebrauchPrufungString);
			operatingPressure = act.getString(R.string.pbLower30);
			break;
		}
		// Ids 8 and 9 set only the short name and the PDF label, both from the same resource, and
		// leave medium, norm and pipe type empty.
		case 8: // Empty
		{                         //Schreiber Niederdruck
			measurementShortName = act.getString(R.string.schreiberNiederdruck);
			medium = "";
			norm = "";
			pipeType = "";
			stringForPDF = act.getString(R.string.schreiberNiederdruck);
			break;
		}
		case 9: // Empty
		{										//Schreiber Hochdruck
			measurementShortName = act.getString(R.string.schreiberHochdruck);
			medium = "";
			norm = "";
			pipeType = "";
			stringForPDF = act.getString(R.string.schreiberHochdruck);
			break;
		}
		case 10:  // Dichtheitsprüfung Abwasser
		{
			measurementShortName = act.getString(R.string.dichtheitsPrufung);
			medium = act.getString(R.string.luft);
			norm = "";
			pipeType = act.getString(R.string.abwasserleitung);
			stringForPDF = act.getString(R.string.dichtheitsPrufungAbwasserString);
			break;
		}
		case 11:			// Prüfung Luft
		{
			measurementShortName = act.getString(R.string.prufungLuft);
			medium = act.getString(R.string.luft);
			norm = "";
			pipeType = "";
			stringForPDF = act.getString(R.string.prufungLuftString);
			break;
		}
		case 12:			// Prüfung Luft und Wasser
		{
			measurementShortName = act.getString(R.string.prufungLuftWasser);
			medium = "";
			norm = "";
			pipeType = "";
			stringForPDF = act.getString(R.string.prufungLuftWasserString);
			break;
		}
		case 13:{ // Regler
			measurementShortName = act.getString(R.string.reglerPrufung);
			medium = "";
			norm ="";
			pipeType = act.getString(R.string.gasleitung);
			stringForPDF = act.getString(R.string.reglerPrufungString);
			break;
		}

			case 14:{	// Festigkeitsprüfung
			measurementShortName = act.getString(R.string.festigkeitsPruefungF100);
			medium = "";
			norm ="";
			pipeType = act.getString(R.string.gasleitung);
			stringForPDF = act.getString(R.string.fertigstellungspruefungFestigkeit100);
			break;
		}
		case 15:{	// Dichtheitsprüfung
			measurementShortName = act.getString(R.string.dichtheitsPruefungF100);
			medium = "";
			norm ="";
			pipeType = act.getString(R.string.gasleitung);
			stringForPDF = act.getString(R.string.fertigstellungspruefungDichtheit100);
			break;
		}
		case 16:{	// Festigkeitsprüfung
			// These cases resolve strings through getResources().getString, which yields the same
			// text as the Activity's getString used elsewhere.
			measurementShortName = act.getResources().getString(R.string.festigkeitsPruefungF500);
			medium = "";
			norm ="";
			pipeType = act.getResources().getString(R.string.gasleitung);
			stringForPDF = act.getResources().getString(R.string.fertigstellungspruefungFestigkeit500);
			break;
		}
		case 17:{	// Dichtheitsprüfung
			measurementShortName = act.getResources().getString(R.string.dichtheitsPruefungF500);
			medium = "";
			norm ="";
			pipeType = act.getResources().getString(R.string.gasleitung);
			stringForPDF = act.getResources().getString(R.string.fertigstellungspruefungDichtheit500);
			break;
		}
		// Ids 18 and 21 have no case and fall to the default, matching the raw-code constructor,
		// which never produces them.
		case 19:{	// Festigkeitsprüfung F750
			measurementShortName = act.getResources().getString(R.string.festigkeitsPruefungF750);
			medium = "";
			norm ="";
			pipeType = act.getResources().getString(R.string.gasleitung);
			stringForPDF = act.getResources().getString(R.string.fertigstellungspruefungFestigkeit750);
			break;
		}
		case 20:{	// Dichtheitsprüfung F750
			measurementShortName = act.getResources().getString(R.string.dichtheitsPruefungF750);
			medium = "";
			norm ="";
			pipeType = act.getResources().getString(R.string.gasleitung);
			stringForPDF = act.getResources().getString(R.string.fertigstellungspruefungDichtheit750);
			break;
		}
		case 22:{	// Dichtheitsprüfung
			measurementShortName = act.getString(R.string.dichtheitsPruefungW);
			medium = "";
			norm ="";
			pipeType = act.getString(R.string.gasleitung);
			stringForPDF = act.getString(R.string.wiederkehrpruefungDichtheit);
			break;
		}
		// Ids 23 and 24 differ only in operatingPressure; unlike 6 and 7, they leave norm empty.
		case 23:{ // Gebrauchsprüfung W Pb > 30 mbar
			measurementShortName = act.getString(R.string.gebrauchsPruefungW);
			medium = act.getString(R.string.gas);
			norm ="";
			pipeType = act.getString(R.string.gasleitung);
			stringForPDF = act.getString(R.string.wiederkehrpruefungGebrauch);
			operatingPressure = act.getString(R.string.pbGreater30);
			break;
		}
		case 24:
		{   // Gebrauchsprüfung W Pb < 30 mbar
			measurementShortName = act.getString(R.string.gebrauchsPruefungW);
			medium = act.getString(R.string.gas);
			norm ="";
			pipeType = act.getString(R.string.gasleitung);
			stringForPDF = act.getString(R.string.wiederkehrpruefungGebrauch);
			operatingPressure = act.getString(R.string.pbLower30);
			break;
		}
		// Ids 25 to 28 are the only ones with a UNI norm: normUNI7129 for 25 and 26, normUNI11137
		// for 27 and 28.
		case 25:
		{   // Verifica di Pressione
			measurementShortName = act.getString(R.string.verificaPressione);
			medium = act.getString(R.string.gas);
			norm = act.getString(R.string.normUNI7129);
			pipeType = act.getString(R.string.gasleitung);
			stringForPDF = act.getString(R.string.verificaPressionePDF);
			break;
		}
		case 26:
		{   // Verifica di tenuta
			measurementShortName = act.getString(R.string.verificaTenuta);
			medium = act.getString(R.string.gas);
			norm = act.getString(R.string.normUNI7129);
			pipeType = act.getString(R.string.gasleitung);
			stringForPDF = act.getString(R.string.verificaTenutaPDF);
			break;
		}
		case 27:
		{   // Verifica di tenuta indiretto
			measurementShortName = act.getString(R.string.verificaTenutaIndiretto);
			medium = act.getString(R.string.gas);
			norm = act.getString(R.string.normUNI11137);
			pipeType = act.getString(R.string.gasleitung);
			stringForPDF = act.getString(R.string.verificaTenutaIndirettoPDF);
			break;
		}
		case 28:
		{   // Verifica di tenuta diretto
			measurementShortName = act.getString(R.string.verificaTenutaDiretto);
			medium = act.getString(R.string.gas);
			norm = act.getString(R.string.normUNI11137);
			pipeType = act.getString(R.string.gasleitung);
			stringForPDF = act.getString(R.string.verificaTenutaDirettoPDF);
			break;
		}
		// Ids 29 to 31 use gas as medium on gasleitung but leave norm empty.
		case 29:
		{
			measurementShortName = act.getString(R.string.tubazioniInterrate6);
			medium = act.getString(R.string.gas);
			norm = "";
			pipeType = act.getString(R.string.gasleitung);
			stringForPDF = act.getString(R.string.tubazioniInterrate6PDF);
			break;
		}
		case 30:
		{
			measurementShortName = act.getString(R.string.tubazioniNonInterrate6);
			medium = act.getString(R.string.gas);
			norm = "";
			pipeType = act.getString(R.string.gasleitung);
			stringForPDF = act.getString(R.string.tubazioniNonInterrate6PDF);
			break;
		}
		case 31:
		{
			measurementShortName = act.getString(R.string.tubazioni7);
			medium = act.getString(R.string.gas);
			norm = "";
			pipeType = act.getString(R.string.gasleitung);
			stringForPDF = act.getString(R.string.tubazioni7PDF);
			break;
		}
		// Reached for 0, negative ids, 18, 21 and anything above 31, including the 0 and -1 the
		// raw-code constructor can produce; every text field becomes empty.
		default:{
			measurementShortName = "";
			medium = "";
			norm = "";
			pipeType = "";
			stringForPDF = "";
			break;
		}
		}	
	}
}
