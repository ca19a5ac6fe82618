/*
 * Keeps one TCP connection to a device open from its own thread, opening it only after
 * vis.listArrayMyBase.checkHasSomeActiveDataItem reports an active item, and passes decoded reply
 * lines to vis.queue. TcpIp holds the address and port and repeatedly runs the live MySock;
 * installing the shared gDummySo sentinel as mySock ends both MySock.run and TcpIp.run, while
 * closeConnection(true) only drops the socket so the same loop reconnects. MySock.run alternates
 * between a connect branch and a read branch. While a frame is in progress, the probe counters
 * StReadNetBits, StReadRamByte, StGetServerInfo and StLogIn route each reply: a value of 2 selects
 * a handler, which sets a counter to 0 when done or to 1 to retry. Outgoing text goes through
 * Transmit, which codes it with Crypto and appends CR before send writes it. Every disconnect ends
 * in ResetState.
 */
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;

/**
 * Thread that owns the connection for one device address and port; its mySock field decides which
 * MySock loop is live.
 */
public class TcpIp extends Thread
{
/**
 * Shared counter for MySock log names; each new MySock and each closeConnection(true) takes the
 * next number, so a reconnected socket logs under a fresh name.
 */
private static int intPosledniVlakno = 0;
InetAddress Ip;
int Port;
/**
 * The live MySock; null or gDummySo means the connection is finished and run stops.
 */
MySock mySock;

/**
 * Sentinel shared by every TcpIp instance; once it is assigned to mySock, MySock.run's test this
 * == thr.mySock fails and the read loop exits.
 */
protected static MySock gDummySo = null;


public TcpIp( InetAddress ipa, int port, VisXPort xport )
{
Ip = ipa;
Port = port;

mySock = new MySock( this, xport );
// Only the first TcpIp builds the sentinel, so its thr and vis belong to that instance and it
// takes one more name number; TcpIp.run never calls the sentinel's run.
if( gDummySo == null ) gDummySo = new MySock( this, xport );
}


public synchronized boolean isConnected( )
{
if( mySock != null && mySock.IsConnected ) return true;
return false;
}



/**
 * With bContinue true the socket is closed but stays live, so the MySock loop finds IsConnected
 * false on its next pass and reconnects under a new name; with false, mySock becomes the sentinel
 * and both loops end. Calls on a finished connection do nothing.
 */
public synchronized void closeConnection( boolean bContinue )
{
if( mySock == gDummySo || mySock == null) return;

mySock.disconnect( );

if( bContinue ) mySock.nazevVlakna = Integer.toString( intPosledniVlakno++ );
 else mySock = gDummySo;
}


/**
 * Re-reads mySock before each call, so the loop ends once closeConnection(false) has installed the
 * sentinel; MySock.run returns only when it is no longer the live socket.
 */
public void run( )
{
setPriority( Thread.MAX_PRIORITY );           // priorita vlakna
while( mySock != gDummySo && mySock != null ) mySock.run( );
}



/**
 * Per-connection socket, streams and probe counters; run only handles a reply when a counter is 2,
 * and sets it to 0 when done or to 1 to retry.
 */
public class MySock {
   TcpIp thr;
   VisXPort vis;
   Socket so = null;                               // socket a jeho vstupni a vystupni toky
   DataOutputStream oStream = null;
   BufferedReader iStream = null;
   String nazevVlakna;
   boolean IsConnected;
   boolean IsNewSocket;
   int StReadNetBits;
   int StReadRamByte;
   int StGetServerInfo;
   int StLogIn;
   /**
    * True after the last decoded reply started with NAK (21), false after any other reply.
    */
   boolean errorSUM;
   /**
    * Once checkHasSomeActiveDataItem returns true, this stays true and skips further checks until
    * ResetState clears it.
    */
   boolean connectionNoCheck;
   /**
    * Start of the 1600 ms idle grace in run; set on connect and refreshed on every connected pass
    * while connectionNoCheck is true.
    */
   long noNeedActiveConBeginTime;

/**
 * Called by the constructor and at the end of every disconnect, so a closed socket starts over
 * with no probe pending and with the activity check re-armed.
 */
protected void ResetState()
{
IsConnected = false;
IsNewSocket = false;
StReadNetBits = 0;
StReadRamByte = 0;
StGetServerInfo = 0;
StLogIn = 0;
errorSUM = false;
connectionNoCheck = false;
}

public MySock( TcpIp xthr, VisXPort xport ) {
nazevVlakna = Integer.toString(TcpIp.intPosledniVlakno++);
thr = xthr;
vis = xport;
ResetState( );
}


/**
 * Holds the MySock lock, as send does, so a close cannot run in the middle of a write. Closing a
 * java.net.Socket also closes its streams; the references are then nulled. ResetState runs even
 * when no socket exists.
 */
protected synchronized void    disconnect( )
{
if( so != null ) {
PrintTM("Disconnect socketu.");
 try {
   so.close();
   if( iStream != null ) iStream.close();
   if( oStream != null ) oStream.close();
   }
 catch( IOException e ) {
    VisXPort.PrintERROR( "chyba pri zavirani socketu:" + e.toString() );
    }
  iStream = null;
  oStream = null;
  so = null;
   }
ResetState( );
}


/**
 * Returns true only after the whole array has been written and flushed; a failure logs, drops the
 * connection and returns false, so the run loop reconnects on a later pass.
 */
public synchronized boolean send( byte [] temp )
{
if( IsConnected )
   try {
       oStream.write( temp, 0, temp.length );
       oStream.flush( );
       return true;
       }
catch( Exception ex ) {
        VisXPort.PrintERROR( "chyba pri odesilani dat(" + ex.toString() + ")" );
        disconnect( );
        return false;
       }
else {
PrintTM(" Zarizeni neni pripojeno.");
return false;
}
}



/**
 * Each char is narrowed to its low byte before coding, and a coded CR ends the frame; for example
 * "AB" becomes three bytes: coded 'A', coded 'B', coded 13.
 */
public synchronized boolean Transmit( String given )
{   int i;
    int length = given.length();
    final byte [] retvalue = new byte [length + 1];
    final char [] c = new char[length];
    given.getChars( 0, length, c, 0 );

    for( i = 0; i < length; i++ ) retvalue[i] = Crypto.CodeByte( (byte)c[i] );
    retvalue[length] = Crypto.CodeByte( (byte)13 );
    Crypto.CryptOutReset( );  // reset.. kodovani odesilaci bloky stejnym klicem
    return send(retvalue);
}


private void PrintTM( String msg )
{
VisXPort.PrintTM(nazevVlakna + ": " + msg);
}


private void Print( String msg )
{
VisXPort.Print(nazevVlakna + ": " + msg);
}


/**
 * Each pass either tries to open the socket or reads at most one line; the loop runs only while
 * this object is still thr.mySock, and the socket is closed on exit.
 */
public void run( )
{
String str, ipAdress;
Socket s1;
SocketAddress sa;
BufferedReader ssi;
DataOutputStream sso;
byte [] va;
boolean isInfo;
int slen,testlen,didx, znak;
long timeStart=0L,lastTm;


loop:
while( this == thr.mySock )
     {
if( !IsConnected )
       {// neni pripojeno, vytvorim socket
        // If no data item needs the device, the display is told the link is being restored and the
        // check repeats every 1.2 s without opening a socket.
        if( !connectionNoCheck ) {
                                 Print( "==> TCP connect check (aktualne not-connected) <==" );
                                 // jsme v rezimu odpojeni - zkousi vubec nejaka DEVICE otevrit spojeni...
                                 connectionNoCheck = vis.listArrayMyBase.checkHasSomeActiveDataItem( ); 
                                  if( !connectionNoCheck ) {
                                 vis.ShowDISCONNECTED( false );   //jeste hlasi ze spojeni obnovujeme
                                 try { sleep( 1200 ); } catch( Exception e ) {}
                                 continue loop;
                                           }
                                 }
        // A leftover socket is closed first; this also clears the connectionNoCheck just set, so
        // the connected branch repeats the activity check.
        if ( so != null ) disconnect( );
        //
        s1 = null;
        ssi = null;
        sso = null;
     //
try {
    ipAdress = thr.Ip.getHostAddress();
    if( vis.showipmode > 0 ) PrintTM("Oteviram SOCKET IP:" + ipAdress + " port:" + thr.Port);
     else PrintTM("Oteviram SOCKET" );
    timeStart = System.currentTimeMillis();
    s1 = new Socket( );
    sa = new InetSocketAddress(ipAdress, thr.Port) ;
    // Waits at most 4.5 s, then throws SocketTimeoutException, which is caught below without the
    // extra 1 s pause because the wait has already passed.
    s1.connect( sa, 4500 ); // connectTimeOut
     PrintTM("SOCKET OTEVREN (ustanoveni spojeni trvalo:" + (System.currentTimeMillis()-timeStart) +"[ms])" );
     try { Thread.sleep( 400 );} catch( Exception e ) {}
     noNeedActiveConBeginTime   = System.currentTimeMillis( );
     // Marked connected before the streams exist; a stream failure below clears the flag again.
     IsConnected = true;
     IsNewSocket = true;
     // Probing starts with the net-bits request; the other counters are set only from replies
     // handled below.
     StReadNetBits = 1;  // jsme v prvni urovni cteni, tj. CA5 cteni ...readnetbits 
     StReadRamByte = 0;  // jsme v prvni urovni cteni, tj. CA4 nevime... readrambits test 
     StGetServerInfo = 0;
     StLogIn = 0;
     // Backdates the last request so it looks sent REFRESH minus 1500 ms ago; for example, with a
     // REFRESH of 5000 it becomes now minus 3500.
     vis.queue.lastRequestHI = System.currentTimeMillis() - vis.queue.REFRESH + 1500;
     }
 catch( SocketTimeoutException e   ) { VisXPort.PrintERROR("Chyba pri otevirani SOCKETu  (SocketTimeoutException)>> " + e.getMessage() + "<<"); }
 catch( IOException            e ) { VisXPort.PrintERROR("Chyba pri otevirani SOCKETu >> (IOException)" + e.getMessage() + "<<"); 
                                     // SocketTimeoutException is a subclass of IOException, so it
                                     // must be caught first; only the other failures pause here.
                                     try { Thread.sleep( 1000 ); } catch( Exception e1 ) {}  // pockame aby neprelezli do vic cyklu zbytecne
                                   }
 catch( IllegalArgumentException e ) { VisXPort.PrintERROR("Chyba parametru pri praci se SOCKETEM (IllegalArgumentException)>> " + e.getMessage() + "<<"); 
                                         try { Thread.sleep( 1000 ); } catch( Exception e1 ) {}  // pockame aby neprelezli do vic cyklu zbytecne
                                       }
 catch( java.lang.SecurityException e ) { VisXPort.PrintERROR("Chyba SECURITY pri otevirani SOCKETu (SecurityException):" + e.getMessage()); 
                                          try { Thread.sleep( 1000 ); } catch( Exception e1 ) {}  // pockame aby neprelezli do vic cyklu zbytecne
                                        }
 catch(           Exception e ) { VisXPort.PrintERROR("Chyba pri otevirani SOCKETu (Exception)>> " + e.getMessage() + "<<");
                                  try { Thread.sleep( 1000 ); } catch( Exception e1 ) {}  // pockame aby neprelezli do vic cyklu zbytecne
                                }
    if( IsConnected ) {
// Without a charset argument the reader uses the platform default. A failure here or on the output
// stream clears IsConnected, so the code below closes the half-built socket.
try { ssi = new BufferedReader(new InputStreamReader(s1.getInputStream()));
      s1.setSoTimeout(4000);      // nastavi se timeout na CTENI ze streamu po spojeni socketu 4 sekundy, pak vyvola vyjimku
      } catch(Exception ex) {
             IsConnected = false;
             VisXPort.PrintERROR( "chyba pri vytvareni vstupniho datoveho toku.");                     
                               }
try { sso = new DataOutputStream(new BufferedOutputStream(s1.getOutputStream()));} catch(Exception ex) {
             IsConnected = false;
             VisXPort.PrintERROR( "chyba pri vytvareni vystupniho datoveho toku." );
                               }
                    } // if connected
    // Stored even after a failed connect, so that disconnect can close s1 and reset the counters.
    so = s1;
    iStream = ssi;
    oStream = sso;
    
    if( !IsConnected ) {
         PrintTM( "SOCKET NEOTEVREN (ustanoveni spojeni prekrocilo:" + ( (System.currentTimeMillis() - timeStart) - 1000) +"[ms])" );
         disconnect( );
                      }
      else PrintTM("*********************OK - pripojeno k zarizeni*****************************" );
    // false here means connected.
    vis.ShowDISCONNECTED( !IsConnected );
       }
else {  // pripojeno
try{
if( !connectionNoCheck ) {
                          Print( "==> TCP connect check (aktualne connected) <==" );
                          // jsme pripojeni, zjistim zda je spojeni jeste potreba
                          connectionNoCheck = vis.listArrayMyBase.checkHasSomeActiveDataItem( ); 
                          // Example: connect at t=0, a check at t=900 ms finds nothing and keeps
                          // the socket (the check repeats each pass), and a check at t=1700 ms
                          // that still finds nothing closes it and returns to the connect branch.
                          if( !connectionNoCheck && System.currentTimeMillis( ) - noNeedActiveConBeginTime > 1600 ) {
                           Print( "spojeni nyni netreba udrzovat, zaviram socket (reset spojeni)..." );
                           disconnect( ); 
                               continue loop;
                            }
                          } else noNeedActiveConBeginTime = System.currentTimeMillis( );      // spojeni je potreba, casovac na odpojeni nastavim na aktualni cas
// ready() keeps the read from blocking when nothing has arrived, so the activity check above still
// runs every pass.
if ((ssi = iStream) != null && ssi.ready()) {   // disconnect() z jineho vlakna muze iStream vynulovat
    Print( "test02" );

         znak = ssi.read(); // single char
System.out.println("test03");

        if( znak == -1 || znak == 13 || znak == 10 ) continue loop;  /* ignoruj konec toku, 0x0d a 0x0a */
    Print( "test04" );
    // The first character is read on its own so that line terminators left between frames are
    // dropped by the check above.
    str = String.valueOf( (char) znak ); // string z prvniho znaku
    try {str += ssi.readLine();   // vyvola vyjimku pokud neprijmu cely vstup do ukonceni time-out
         Print( "test05" );}
    catch( SocketTimeoutException ste )
    {VisXPort.PrintERROR( "timeout cteni socketu" );}
if (!str.isEmpty()) {
         Print( "test06" );
         str = Crypto.DecodeString( str );
         // ASCII 21 is NAK.
         if( str.charAt( 0 ) ==  21 ) { VisXPort.PrintERROR( "Prijata data:" + "NAK - ERROR HESLO" ); errorSUM = true; }  // ochrana proti chybe hesla
          else {
                PrintTM(" Prijata data:" + str );
                errorSUM = false; }
         // Only replies accepted by the queue's validation go further; others are dropped.
         if( vis.queue.validateIncomingData( str ) == 1 ) {
              Print( "test07" );
              // zapamatuji si cas posledniho zapisu
              lastTm          = vis.queue.lastEpnpWriteTime;
// A reply goes to the first probe whose counter is 2, in the order net bits, RAM byte, server
// info, login; with none pending it is ordinary data.
if( vis.queue.frameInProgress != 0 ) {  // pokud cekame na odpoved na odeslany ramec
         if( StReadNetBits == 2 ) {   // jsme v druhe urovni cteni, tj. CA4/CA5/CA4LAN polling CA5 cteni ...readnetbits
                 StReadNetBits = 0;
                 // Setting both request times to 1 places the last requests far in the past.
                 vis.queue.lastRequestHI        = vis.queue.lastRequestLOW = 1;
                 vis.queue.lastEpnpWriteTime    = 0;
                 slen = str.length();
                 // testlen leaves out the last three characters before lengths are compared; for
                 // example, a 12-character reply gives 9.
                 testlen = slen-3;
                 if( (testlen == 5) && ( str.substring( 0, 5 ).compareTo("!1866") == 0 ) ) { ElementEPNP.IsFw400 = true; Print( "*** SOCK, chybova odpoved CA5 >> prime spojeni s CA5 ***" ); } // jsem pripojen na CA5 NET
                  else if( (testlen == 9) && ( str.substring( 0, 7 ).compareTo("*180164") == 0 ) ) {
                                                ElementEPNP.IsFw400 = false;
                                                StReadRamByte = 1;
                                                Print( "*** SOCK, OK odpoved CA4 >> prime spojeni s CA4 nebo pres DataServer, zkusim ReadRamByte ***" ); // jsem pripojen na CA4 RS
                                                             } else
                         if( (testlen == 9) && ( str.substring( 0, 7 ).compareTo("!180164") == 0 ) ) { ElementEPNP.IsFw400 = false;
                                                                                                      // Characters 7 and 8 follow the seven-character
                                                                                                      // prefix; "30" sets the net-bits probe back to 1 and
                                                                                                      // restores the saved write time, while any other
                                                                                                      // code only logs and leaves every probe idle.
                                                                                                      if( str.substring( 7, 9 ).compareTo("30") == 0 ) {
                                                                                                      StReadNetBits = 1;
                                                                                                      vis.queue.lastRequestHI        = System.currentTimeMillis() - vis.queue.REFRESH + 1000;
                                                                                                      vis.queue.lastEpnpWriteTime    = lastTm;
                                                                                                      Print( "*** SOCK, chybova odpoved 0x30 >> snad CA4 po rychlem odpojeni a pripojeni, budu opakovat ***" );
                                                                                                      } else Print( "*** SOCK, chybova odpoved CA4 >> asi spojeni pres DataServer a neni pripojen prevodnik ***" ); }
                                                                                                      else {
                                                                                   // Any other reply retries this probe: the counter
                                                                                   // goes back to 1, the last request is backdated by
                                                                                   // REFRESH minus 1000 ms, and the write time is
                                                                                   // restored.
                                                                                   StReadNetBits = 1;
                                                                                   vis.queue.lastRequestHI = System.currentTimeMillis( ) - vis.queue.REFRESH + 1000;
                                                                                   vis.queue.lastEpnpWriteTime    = lastTm;
                                                                                   Print( "*** SOCK, neocekavana odpoved >> prikaz budu zkouset dal ***" );
                                                                                                             // kdyz dostanu neco divneho
                                                                                                            }

                 str = null;
                 // The reply has been consumed, so the queue no longer waits for this frame.
                 vis.queue.frameInProgress = 0;
                                      } // if equal lastsent CA5
        else if( StReadRamByte == 2 ) {   // jsme v druhe urovni cteni, tj. CA4  polling CA4 cteni ...readramBytes
                 StReadRamByte = 0;
                 vis.queue.lastRequestHI        = vis.queue.lastRequestLOW = 1;
                 vis.queue.lastEpnpWriteTime    = 0;
                 slen = str.length();
                 testlen = slen-3;
                 // Matches replies of 15 characters (testlen 12) on a 10-character prefix; the "*"
                 // form only logs, and the "!" form queues the login probe.
                 if( (testlen == 12) && ( str.substring( 0, 10 ).compareTo("@1F*400000") == 0 ) ) Print( "*** SOCK, OK odpoved CA5 >> spojeni s CA5 pres DataServer ***" ); // jsem prijal, ze jsem pripojen na CA5 RS/NET pres DataServer TCPWS
                   else if( (testlen == 12) && ( str.substring( 0, 10 ).compareTo("@1F!400000") == 0 ) ) { StLogIn = 1; Print( "*** SOCK, chybova odpoved CA4 >> prime spojeni s CA4 nebo s CA4 pres DataServer, zadam LogIn admindat ***" ); }  // jsem prijal, ze jsem pripojen na CA4 RS
                        else {
                                                                                   StReadRamByte = 1;
                                                                                   vis.queue.lastRequestHI = System.currentTimeMillis( ) - vis.queue.REFRESH + 1000;
                                                                                   vis.queue.lastEpnpWriteTime    = lastTm;
                                                                                   Print( "*** SOCK, neocekavana odpoved >> prikaz budu zkouset dal ***" );
                                                                                                            }
                 str = null;
                 vis.queue.frameInProgress = 0;
                                      } // if equal lastsent CA4
         else if( StGetServerInfo == 2 ) {   // jsme v druhe urovni cteni, tj. CA4 GetServerInfo
                 StGetServerInfo = 0;
                 vis.queue.lastRequestHI        = vis.queue.lastRequestLOW = 1;
                 vis.queue.lastEpnpWriteTime    = 0;
                slen = str.length();
                testlen = 0;
                // Keeps testlen at 0 for replies under three characters, so the prefix test below
                // fails and no substring is taken.
                if( slen >= 3 ) testlen = slen-3;
                isInfo = false;
                didx = 3;
                if( testlen >= didx && str.substring( 0, didx ).compareTo("*01") == 0 ) isInfo = true;
                // Converts the hex text between the "*01" prefix and the last three characters;
                // testlen >= didx+88 is tested before va[0] and va[1], so va is indexed only when
                // at least 88 hex digits are present.
                if( isInfo ) { va = ElementEPNP.hexStringToByteArray( str.substring( didx, testlen ) );
                               if( testlen >= didx+88          // 0000 + 44 info bytes
                                            && (va[0] == 0)        // in RS RAM je z first 0 puvodni funkce My8AFunction
                                            && ((va[1] == (testlen -didx)/2) || ((va[1]+2) == (testlen -didx)/2)) ) {
                                                                                        // (testlen - didx)/2 is half the hex-digit count;
                                                                                        // with testlen 91 it is 44, so va[1] == 44 queues
                                                                                        // the login, while va[1] == 42 (two short) only
                                                                                        // logs.
                                                                                        if( (va[1]+2) == (testlen -didx)/2 ) Print( "*** SOCK, chybna delka CA4 GetServerInfo >> rozeznano spojeni pres DataServer ***" );
                                                                                         else { StLogIn = 1; Print( "*** SOCK, OK odpoved CA4 >> prime spojeni s CA4, zadam LogIn admindat ***" ); }    // jsem pripojen na CA4 RS
                                          }  // if ( CA4)
                                              else isInfo = false;
                   } // if isinfo
                if( !isInfo ) Print( "*** SOCK, neocekavana odpoved CA4 GetServerInfo >> CA4 LogIn vynechame ***" );
                 str = null;
                 vis.queue.frameInProgress = 0;
                                      } // if equal lastsent CA4
     else if( StLogIn == 2 ) {   // jsme v druhe urovni cteni, tj. CA4 LogIn
                 // The login reply's content is not checked; any validated reply ends this probe.
                 StLogIn = 0;
                 vis.queue.lastRequestHI        = vis.queue.lastRequestLOW = 1;
                 vis.queue.lastEpnpWriteTime    = 0;
                 str = null;
                 vis.queue.frameInProgress = 0;
                                      } // if equal lastsent LogIn
       else {
               // Keeps the text before the first "#"; fillInAddressation then rebuilds the
               // addressing before evaluation, and FinishFrame ends the frame.
               str = str.substring( 0, str.indexOf( "#" ) );    // odstranim adresovani

               // doplnim adresovani
               str = vis.queue.fillInAddressation( str );
               
               // a vlastni vyhodnoceni
               vis.queue.evaluateIncomingData( str );   // obsahuje i procedury ala zobrazeni

               str = null;
               // dokonci se cteni ramky
               vis.queue.manager.FinishFrame( );
              } // else net / ram
       } // if my frame in progress
      } // if
} //if
}
// Sleeps 100 ms only when nothing more is buffered, so queued lines are read back to back; any
// exception here, including from a stream that disconnect has nulled, is ignored.
try { if( !iStream.ready() ) Thread.sleep( 100 ); } catch( Exception e ) {}
} // try
catch( IOException ex ) { VisXPort.PrintERROR( "Spojeni ztraceno, zkousim znovu navazat." );
                          // A read failure drops the socket and shows the link as disconnected;
                          // the next pass goes to the connect branch.
                          disconnect( );
                          vis.ShowDISCONNECTED( true );
                          continue loop;
                       }
} // else pripojeno
} //while
// Reached only when this object is no longer the live socket; its own socket is closed here.
disconnect();
Print( "test0 KONEC" ); 
   } // run()
 } // Socket






}
