/*
 * Polls bus data in frames, driven by a timer that ticks once per second and handles response
 * timeouts. When the refresh interval has passed or a read is forced, the tick collects read
 * requests from every element into a HI queue and a LOW queue, then builds and transmits a frame.
 * CreateFrame takes ElementEPNP items from the queues, sends each identical command only once, and
 * keeps every sent item in requestsEPNP in send order. evaluateIncomingData matches the received
 * ':'-separated answers against requestsEPNP. FinishFrame then sends further frames, HI before
 * LOW. Socket setup states take precedence over data frames, and a timeout clears all queues and
 * restarts TCP.
 */
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

public class SystemQueue {
    /**
     * Overwritten in the constructor with sec*1000-400; for example, sec=5 gives 4600 ms.
     */
    int REFRESH=4600; //refresh data cyklicky
    int ZPRACOVANI=0;
    Queue<DataMem> requestsHI;//seznam HI priorita
    Queue<DataMem> requestsLOW;//seznam LOW priorita
    /**
     * FIFO in transmit order, which evaluateIncomingData relies on: it pairs answers with the
     * oldest element first.
     */
    Queue<ElementEPNP> requestsEPNP;//odeslane EPNP elementy cekajici na odpoved
    /**
     * Manual requests wait here until the next RefreshQueueHI moves them to the front of
     * requestsHI.
     */
    Queue<DataMem> requestsHIpend;
    /**
     * Time of the last transmit. 0 means no response timeout is being watched. The timer compares
     * the elapsed time with 4600 + 70 ms for each counted element.
     */
    long lastEpnpWriteTime;
    int lastEpnpWriteCount;
    /**
     * The last element put into the frame. When its answer matches, the response timeout is
     * cleared and the remaining elements are drained.
     */
    ElementEPNP lastEpnpWriteItem;
    //volba refresh
    private boolean bInited=false;
    private boolean bVynutitCteni=false;
    //mapovani new FW 4.0
    HashMap<String,Integer> packedEpnpCmds; // SPEC EPNP string == index nejstazsiho indexu EPNP EPNP OUT
    /**
     * Every transmit index points to itself or to the earlier index whose answer it reuses.
     */
    HashMap<Integer,Integer> mapOutEpnpCmds; // koresponduje s indexem "cmixx" odmapovani (z MapSource)
    /**
     * Answer text stored under the index of its first occurrence, so duplicates can read it back.
     */
    HashMap<Integer,String> recvedEpnpCmds; // odmapovane odpovedi
    /**
     * Tx grows for each element taken into a frame and Rx for each element polled while matching
     * answers; both are reset only when a new refresh frame starts with nothing in flight.
     */
    int epnpCmdCntrTx,epnpCmdCntrRx;

    VisXPort visXPort;
    Timer timer;
    /**
     * 0 marks a refresh queued and not yet finished. 1, set by Start and ClearAllQueue, makes the
     * next tick refresh at once because the elapsed time far exceeds REFRESH.
     */
    long lastRequestHI,lastRequestLOW;//cas prijeti posledni odpovedi od sbernice
    /**
     * Start time of a pending refresh, checked against the 17000 ms limit.
     */
    long lastReqBeginToutHI,lastReqBeginToutLOW;
    String sumstring = "";
    manageQueue manager;
    /**
     * 2 after a successful Transmit, 0 when nothing is sent or everything is done.
     */
    int frameInProgress = 0;
    /**
     * Counts ReadNetBits timeouts. When the count modulo 3 is 1, the next CreateFrame switches to
     * the FW 4.0 format and increments it again, so the switch happens once per such timeout.
     */
    private int forceComIsCA5Cntr = 0;

    /**
     * Queues and maps start empty, and nothing runs until Start schedules the timer.
     */
    SystemQueue(VisXPort visXPort, int sec) {
        this.visXPort = visXPort;
        REFRESH = sec*1000-400;
        requestsHI = new LinkedList<DataMem>();
        requestsLOW = new LinkedList<DataMem>();
        requestsEPNP = new LinkedList<ElementEPNP>();
        requestsHIpend = new LinkedList<DataMem>();
        lastEpnpWriteTime=0;
        lastEpnpWriteCount=0;
        lastEpnpWriteItem=null;
        packedEpnpCmds= new HashMap<>();
        mapOutEpnpCmds = new HashMap<>();
        recvedEpnpCmds = new HashMap<>();
    }
    //spusti periodicky timer fronty
    public int Start() {
        // Runs the first tick after 1 ms and then every 1000 ms. Setting bInited lets
        // ForceNextTimeUpdateData take effect. The method always returns 0.
        manager = new manageQueue();
        timer = new Timer();
        timer.schedule(manager, 1L, 1000L);
        // Non-zero, so the first tick does not treat HI or LOW as pending, and the elapsed time
        // from 1 ms is at least REFRESH.
        lastRequestHI=1L;
        lastRequestLOW=lastRequestHI;
        bInited=true;
        return 0;
    }
    //Timer, ktery periodicky kontroluje timeouty prijmu dat a spousti obnovu pozadavku HI/LOW
    public class manageQueue extends TimerTask{
        /**
         * Each tick checks in order: the response timeout, then a pending refresh over 17 s, then
         * the connection, then whether a refresh is due. A new frame starts only when no sent
         * element awaits an answer.
         */
        @Override
        public void run() {
            VisXPort.PrintTM(">>>Timer:aktualizace pozadavku Hi Low");
            if (lastEpnpWriteTime>0) {
                // For example, a frame with 10 counted elements allows 4600 + 700 = 5300 ms before
                // the timeout.
                long tmax = 4600+lastEpnpWriteCount*70;
                long toff = System.currentTimeMillis()-lastEpnpWriteTime;
                if (toff>tmax) {
                    VisXPort.PrintERROR("Prekrocen timeout pro prijem dat " + toff + "[ms]/" + tmax + "[ms] !");
                    boolean updsts = true;
                    TcpIp.MySock mso = visXPort.getSock();
                    // StReadNetBits==2 means the ReadNetBits command was sent and never answered.
                    // Queue entries are then only reset (channelInProcess=false) instead of being
                    // processed, and the counter arms the FW 4.0 switch in CreateFrame.
                    if (mso != null && mso.StReadNetBits==2) {
                        updsts = false;
                        forceComIsCA5Cntr++;
                        //4.0 podpora - pri timeoutu ReadNetBits prepnout na FW 4.00
                        if((forceComIsCA5Cntr%3)==1) {
                            VisXPort.Print("*** SOCK, ReadNetBits bez odpovedi >> asi prime spojeni s MCA45 s kodem pouzivajicim datove prenosy ***");
                        }
                    }
                    // The tick returns after the restart, so no frame is built until a later tick.
                    ClearAllQueue(updsts);
                    visXPort.RestartTCP();
                    return;
                } else {
                    //OK
                    VisXPort.PrintTM("INFO1: neprekrocen timeout mezi prijmem dat " + toff + "[ms]/" + tmax + "[ms]");
                }
            }
            // A refresh in HI or LOW was queued and has not finished.
            if (lastRequestHI==0 || lastRequestLOW==0) {

                boolean xCancelQueue = true;

                //jeste nebyl zpracovan posledni pozadavek
                //kontrola timeoutu klienta
                long tnow = System.currentTimeMillis();
                if (lastRequestHI==0) {
                    VisXPort.Print("jeste nebyl zpracovan posledni pozadavek v HI...");
                    // Waiting continues while any pending queue is still within 17000 ms. The
                    // queues are cancelled only when every pending one is older than that.
                    if ((tnow - lastReqBeginToutHI)<=17000) {
                        xCancelQueue = false;
                    }
                }
                if (lastRequestLOW==0) {
                    VisXPort.Print("jeste nebyl zpracovan posledni pozadavek v LOW...");
                    if ((tnow - lastReqBeginToutLOW)<=17000) {
                        xCancelQueue = false;
                    }
                }
                if (!xCancelQueue) return;
                //zrušit – předchozí pokus odeslat HI...nebo LOW je delší nez max. prip timeout klienta pro prijem dat
                VisXPort.PrintERROR("Prekrocen timeout dokonceni cele fronty EPNP, frontu rusim !");
                ClearAllQueue(true);
                //restatovat TCP
                visXPort.RestartTCP();
                return;
            } else if (!visXPort.isConnected()) {
                VisXPort.Print(visXPort.getSock().connectionNoCheck?"nejsme propojeni":"spojeni nepozadovano...NOT CONNECTED");
                return;
            } else {
                int xUpdate = 0;
                // A forced read skips the REFRESH check and is consumed by this tick.
                if (bVynutitCteni) {
                    bVynutitCteni=false;
                    //vynutit aktualizaci dat jako v HI i v LOW
                    xUpdate |= 1+2;
                } else {
                    // Only the HI timestamp decides, and HI and LOW are always refreshed together.
                    // For example, 2300 ms elapsed with REFRESH 4600 logs "2.3" and does nothing.
                    long diffHI=System.currentTimeMillis()-lastRequestHI;
                    if (diffHI<REFRESH)
                        //neprošli REFRESH, neproved ani LOW
                        VisXPort.Print(String.format("Od posledniho dokonceni HI pouze %3.1fs",diffHI/1000.0));
                    else {
                        //prosel REFRESH, aktualizovat HI i LOW
                        xUpdate |= 1+2;
                    }
                }
                if (xUpdate==0) return;
                VisXPort.PrintTM("REFRESH:obejdu prvky, jestli nechteji neco precist.");
                if ((xUpdate&1)!=0) {
                    // A queue is marked pending only if its refresh produced at least one request.
                    if (RefreshQueueHI()) {
                        lastRequestHI=0;
                        lastReqBeginToutHI=System.currentTimeMillis();
                    }
                }
                if ((xUpdate&2)!=0) {
                    if (RefreshQueueLOW()) {
                        lastRequestLOW=0;
                        lastReqBeginToutLOW=System.currentTimeMillis();
                    }
                }
                VisXPort.Print("REFRESH ukoncen");
                // The maps are cleared and the counters reset to 0 only while no answers are
                // awaited, because an in-flight frame still needs its indices.
                if (requestsEPNP.isEmpty()) {
                    //vynulovat mapping frameu
                    packedEpnpCmds.clear();
                    mapOutEpnpCmds.clear();
                    recvedEpnpCmds.clear();
                    epnpCmdCntrTx = epnpCmdCntrRx = 0;
                    VisXPort.Print("...evokuji vytvoreni ramce...");
                    //zahájit odesílání
                    if (!requestsHI.isEmpty()) {
                        // At most 48 commands per HI frame and 30 per LOW frame. LOW is used only
                        // when HI is empty.
                        CreateFrame(48,true); //hi
                    } else {
                        CreateFrame(30,false); //lo
                    }
                }
            }
        }
        //odeslat inicializacni ramce
        public void SendInitFrame() {
            // Three "#00" separated by carriage returns, sent only while connected.
            if (visXPort.isConnected()) {
                //odeslat inicializacni ramce
                visXPort.getSock().Transmit("#00" + '\r' + "#00" + '\r' + "#00");
            }
        }
        //cleaning po uspesnem dokonceni prijmu dat
        public void FinishFrame() {
            VisXPort.Print("/////////////////FinishFrame - prijata data jsou zpracovana//////////////////////");
            // Runs after received data has been processed. The maps and counters are kept here, so
            // indices keep growing across follow-up frames and duplicates of already answered
            // commands can reuse stored answers.
            if (!requestsEPNP.isEmpty()) { //tohle by se stat nemelo
                VisXPort.Print(String.format("cekam na dalsi prijem - pocet cekajicich elementuEPNP:%d",requestsEPNP.size()));
                return;
            }
            if (!requestsHI.isEmpty()) {
                VisXPort.Print("V seznamu HI jsou nevyrizene pozadavky...");
                CreateFrame(48,true);
                return;
            } else {
                VisXPort.Print("Seznam HI je prazdny...");
            }
            if (!requestsLOW.isEmpty()) {
                VisXPort.Print("V seznamu LOW jsou nevyrizene pozadavky...");
                CreateFrame(30,false);
                return;
            } else  {
                VisXPort.Print("Seznam LOW je prazdny...");
            }
            //vsechno zpracovano >> data se mohou aktualizovat dle refresh
            frameInProgress = 0;
        }
        //vytvari zadost a odesila ji do seriove linky, nutna pro MUTEX (synchronized)
        public synchronized boolean CreateFrame(int maxCountEPNP, boolean high) {
            // Returns true when at least one command was counted into the frame, even if Transmit
            // then failed; the failure only shows in frameInProgress.
            VisXPort.PrintTM("CreateFrame");
            int count = 0;
            boolean isCon = visXPort.isConnected();
            TcpIp.MySock mso=visXPort.getSock();
            if (isCon) {
                //initFrame
                if((forceComIsCA5Cntr%3)==1) {
                    //naznacit MCA45 version 4.00
                    forceComIsCA5Cntr++;
                    // Runs once after a ReadNetBits timeout. It switches ElementEPNP to FW 4.0 for
                    // the whole program and clears the new-socket and ReadNetBits states, so no
                    // init frames or ReadNetBits are sent.
                    assert visXPort.getSock().StReadNetBits==1;
                    ElementEPNP.IsFw400 = true;
                    mso.IsNewSocket=false;
                    mso.StReadNetBits=0;
                }
                int sum;
                String str_sum;
                String epnp = "";
                // A new socket gets the init frames first, in the same call, before the actual
                // command.
                if (mso.IsNewSocket) {
                    mso.IsNewSocket=false;
                    VisXPort.Print("Posilam inicializacni ramce #00");
                    SendInitFrame();
                }
                // Setup steps take priority in this order: ReadNetBits, ReadRamByte,
                // GetServerInfo, each sent once when its state is 1 and then marked 2. Data frames
                // go out only when StLogIn is 0, and every other StLogIn value sends the login
                // frame.
                if (mso.StReadNetBits==1) {
                    //ReadNetBits
                    mso.StReadNetBits=2;
                    epnp="*180164";
                    count=1;
                    //poflakame tu pevne zadany vstup
                    sum = visXPort.getsumfromstring(epnp);
                    str_sum = visXPort.getsumstring(sum);
                    epnp += str_sum;
                    VisXPort.PrintTM("Vysilam ReadNetBits: "+epnp);
                    lastEpnpWriteTime=System.currentTimeMillis();
                    // No element is counted, so the response timeout for this command is the base
                    // 4600 ms.
                    lastEpnpWriteCount = 0;
                    lastEpnpWriteItem = null;
                } else if (mso.StReadRamByte==1) {
                    //cti RAM @1F400000
                    mso.StReadRamByte=2;
                    epnp="@1F*400000";
                    count=1;
                    //poflakame tu pevne zadany vstup
                    sum = visXPort.getsumfromstring(epnp);
                    str_sum = visXPort.getsumstring(sum);
                    epnp += str_sum;
                    VisXPort.PrintTM("Vysilam ReadRamByte: "+epnp);
                    lastEpnpWriteTime=System.currentTimeMillis();
                    lastEpnpWriteCount = 0;
                    lastEpnpWriteItem = null;
                } else if (mso.StGetServerInfo==1) {
                    //GetServerInfo
                    mso.StGetServerInfo=2;
                    epnp="@31*01";
                    count=1;
                    //poflakame tu pevne zadany vstup
                    sum = visXPort.getsumfromstring(epnp);
                    str_sum = visXPort.getsumstring(sum);
                    epnp += str_sum;
                    VisXPort.PrintTM("Vysilam GetServerInfo: "+epnp);
                    lastEpnpWriteTime=System.currentTimeMillis();
                    lastEpnpWriteCount = 0;
                    lastEpnpWriteItem = null;
                } else if (mso.StLogIn==0) {
                    //odeslat data na linku
                    ElementEPNP lastreqget=null;
                    ElementEPNP lastreqput=null;
                    // The queue size is used only for the assertions on the expected number of
                    // elements.
                    int qsz = high? requestsHI.size() : requestsLOW.size();
                    int qtmp = qsz;
                    assert qsz>0;
                    for (;;) {
                        // Each element taken here is already added to requestsEPNP, whether or not
                        // its text goes into the frame.
                        ElementEPNP req = GetElementEPNPForSend(high);
                        if (req==null) {
                            assert qtmp==0;
                            break;
                        }
                        qtmp--;
                        lastreqget=req;
                        String scmd = req.GetEPNP(ElementEPNP.EPNPPART.epnpAll);
                        // The index follows send order and must match the Rx counter that
                        // evaluateIncomingData advances when polling requestsEPNP.
                        int cmix = epnpCmdCntrTx++;
                        //vezmi prikaz - pokud jeste neexistuje, zaloz novy vstup
                        Integer fndv = packedEpnpCmds.get(scmd);
                        // A duplicate command is mapped to its first index and leaves the frame
                        // text and count unchanged, so duplicates don't count toward the limits.
                        if(fndv!=null) {
                            //vezmi dalsi
                            mapOutEpnpCmds.put(cmix,fndv);
                            continue;
                        }
                        //pridej novy novy
                        packedEpnpCmds.put(scmd, cmix);
                        mapOutEpnpCmds.put(cmix,cmix);
                        //naplnit kontrolni paket
                        if(ElementEPNP.IsFw400) {
                            if(count>0)
                                epnp += '\r';
                            epnp+=scmd+visXPort.getsumstring(visXPort.getsumfromstring(scmd));
                        } else {
                            epnp+=scmd;
                        }
                        lastreqput=req;
                        // The frame ends once its text exceeds 920 characters or the count reaches
                        // a positive maxCountEPNP. Remaining elements stay in their DataMem at the
                        // queue head for the next frame.
                        count++;
                        //bezpecnost
                        if (
                               (epnp.length() > 920
                                   )
                            || (maxCountEPNP>0
                               && count >= maxCountEPNP
                               )
                            )
                            break;
                    }
                    if (count>0) {
                        if(!ElementEPNP.IsFw400) {
                            epnp +=visXPort.getsumstring(visXPort.getsumfromstring(epnp));
                        }
                        VisXPort.PrintTM("Obnova dat odesila(pocet:"+count+"len:"+epnp.length()+"):"+epnp);
                        lastEpnpWriteTime=System.currentTimeMillis();
                        lastEpnpWriteCount = count;
                        lastEpnpWriteItem = lastreqput;
                    } else {
                        // Elements were taken but every one was a duplicate of an already packed
                        // command. Nothing is sent, and evaluateIncomingData is called directly so
                        // those elements take their answers from recvedEpnpCmds.
                        int xsz = requestsEPNP.size();
                        assert xsz>0;
                        if (xsz>0) {
                            // Backdates the timestamp. With REFRESH 4600 and a count of 0, it
                            // starts 3400 ms in the past, so the 4600 ms timeout fires about 1200
                            // ms later unless lastreqget gets matched.
                            lastEpnpWriteTime=System.currentTimeMillis()-REFRESH+1200;
                            lastEpnpWriteCount = 0;
                            lastEpnpWriteItem = lastreqget;
                            evaluateIncomingData("$$$");
                        } else {
                            lastEpnpWriteTime=0;
                            lastEpnpWriteCount = 0;
                            lastEpnpWriteItem = null;
                        }
                    }
                } else {
                    //odeslat jmeno a heslo
                    mso.StLogIn=2;
                    // A fixed login frame that already ends with its '#' checksum, so no checksum
                    // is computed. StLogIn 2 prevents a resend.
                    epnp="*0361646D696E64617400"+'#'+'5'+'E';
                    count=1;
                    //poflakame tu pevne zadany vstup
                    VisXPort.PrintTM("Vysilam LogIn admindat: "+epnp);
                    //marker casu
                    lastEpnpWriteTime=System.currentTimeMillis();
                    lastEpnpWriteCount = 0;
                    lastEpnpWriteItem = null;
                }
                if (count>0) {
                    // Transmit's result decides whether a frame counts as in progress.
                    if (mso.Transmit(epnp))
                        frameInProgress = 2; //ve fronte jsou zadosti
                    else
                        frameInProgress = 0;
                } else
                    frameInProgress = 0; //nejsou žádné zadosti
            } else {
                // When disconnected, every queued request is handed back to its element and all
                // sent elements are marked invalid.
                VisXPort.PrintTM("Zarizeni je odpojeno, k odeslani zadosti nedojde.");
                ClearAllQueue(true);
            }

            if (count>0)
                return true;
            return false;
        }
    }
    /**
     * Peeks the head DataMem and moves its next element into requestsEPNP. The DataMem is removed
     * only when it has no more elements, so one DataMem can span several frames. Returns null only
     * when the queue is empty. lastInQueue is true only for the DataMem whose removal emptied the
     * queue.
     */
    public ElementEPNP GetElementEPNPForSend(boolean high) {
        Queue<DataMem> que = high ? requestsHI : requestsLOW;
        DataMem datamem = que.peek();
        if (datamem == null) return null;
        boolean datlast=false;
        ElementEPNP element = datamem.GetNextElementEPNP();
        if (element!=null) {
            requestsEPNP.add(element);
        } else assert false;
        if (!datamem.IsNextElement()) {
            que.poll(); //zahod item
            if (que.isEmpty()) {
                datlast = true;
            }
        }
        datamem.lastInQueue = datlast;
        return element;
    }
    //prida novy request do seznamu requestu, volano v okamziku vzniku novych dat (uzivatel stiskne tlacitko)
    public void RefreshQueueManual(DataMem dataMem) {
        // A null dataMem is allowed and only forces the next refresh.
        VisXPort.Print("RefreshQueueManual");
        if (dataMem!=null)
            requestsHIpend.add(dataMem);
        // Has no effect before Start.
        ForceNextTimeUpdateData();
    }
    //zobrazeni vsech prvku na sběrnici
    public boolean RefreshQueueHI() {
        System.out.println("---RefreshQueueHI---");
        //prevzit manualni pozadavky
        for (;;) {
            // Manual requests are drained first, so they come before the periodic ones. Each is
            // reset with ResetEPNP before queueing.
            DataMem dataMem = requestsHIpend.poll();
            if (dataMem==null) break;
            dataMem.ResetEPNP();
            requestsHI.add(dataMem);
        }
        MyBase prvek;
        // The cursor is reset, then each element is walked with getNextPrvek until null. Each
        // channel yields a HI DataMem, or null when it has nothing to read.
        visXPort.listArrayMyBase.resetPosition();
        while ((prvek = visXPort.listArrayMyBase.getNextPrvek()) != null) {
            int pocetkanalu = prvek.getPocetKanalu();
            System.out.print(prvek.getNameWithID());
            for (int kanal = 0; kanal < pocetkanalu; kanal++) {
                DataMem dataMem = prvek.GetNextChannelForRead(kanal,DataMem.PRIORITY.priorityHI);
                if (dataMem!=null) {
                    dataMem.ResetEPNP();
                    requestsHI.add(dataMem);
                }
            }
        }
        VisXPort.Print(String.format("pocet pozadavku:%d", requestsHI.size()));

        // True when the queue holds anything, including entries left from earlier.
        return !requestsHI.isEmpty();
    }
    //LOW
    public boolean RefreshQueueLOW() {
        System.out.println("---RefreshQueueLOW---");
        MyBase prvek;
        // Same walk as the HI refresh but with LOW priority and no pending manual list.
        visXPort.listArrayMyBase.resetPosition();
        while ((prvek = visXPort.listArrayMyBase.getNextPrvek()) != null) {
            int pocetkanalu = prvek.getPocetKanalu();
            for (int kanal = 0; kanal < pocetkanalu; kanal++) {
                DataMem dataMem = prvek.GetNextChannelForRead(kanal,DataMem.PRIORITY.priorityLOW);
                if (dataMem!=null) {
                    dataMem.ResetEPNP();
                    requestsLOW.add(dataMem);
                }
            }
        }
        VisXPort.Print(String.format("pocet pozadavku:%d", requestsLOW.size()));

        return !requestsLOW.isEmpty();
    }
    //ZKONTROLUJE KONTROLNI SOUCET PRICHOZI ZPRAVY, VRACI 1 PRI SHODE
    public int validateIncomingData(String data) {
        // Reads the two hex digits after the first '#' and compares them with checksum() of the
        // text before it. For example, "AB#83" returns 1 because 65 + 66 = 131 = 0x83. A missing
        // '#', a mismatch, or a bad or short hex field all return 0.
        try{
            // checksum oddělovač #
            if (data.indexOf("#")>-1) {
                //validace souctu
                int crc = Integer.parseInt(data.substring(data.indexOf("#")+1,data.indexOf("#")+3),16);
                if (checksum(data.substring(0,data.indexOf("#")))!=crc) {
                    System.out.println(VisXPort.printTime() + " Kontrolni soucet nesouhlasi. Zahazuji prichozi data.");
                    return 0;
                }
                return 1;
            } else {
                System.out.println(VisXPort.printTime() + " Data neprisla s kontrolnim souctem.");
                return 0;
            }
        } catch (Exception e){
            System.out.println("Error: "+e);
            return 0;
        }
    }
    //PRIDA DO DAT CHYBEJICI ADRESACI DANE PAMETI
    public String fillInAddressation(String data){
        // Puts the most recent '@' address and a ':' before each '*' or '!'; hex command codes 16
        // to 1B (decimal 22 to 27) get only the ':'. For example, "@12*3401*5678" becomes
        // "@12*3401:@12*5678".
        String data2="";
        String address="";
        boolean foundaddress=false;
        for (int i = 0; i<data.length();i++){
            if (data.charAt(i)=='@'){
                //det the memory address
                address=data.substring(i,i+3);
                foundaddress=true;
            } else if (data.charAt(i)=='*' || data.charAt(i)=='!'){
                //pred * nebo ! pridat adresu, krome prikazu 22-27
                int cmd = Integer.parseInt(data.substring(i+1,i+3),16);
                if (cmd>21 && cmd<28) data2+=":"+data.charAt(i);
                else data2+=":"+address+data.charAt(i);
            } else {
                if (foundaddress) {
                    i++;
                    foundaddress=false;
                } else data2+=data.charAt(i);
            }
        }
        // Removes the separator added before the first command.
        if (!data2.isEmpty() && data2.charAt(0)==':')
            data2 = data2.substring(1);
        return data2;
    }


    //PRIJATA DATA ROZDELI NA JEDNOTLIVE DOTAZY A PRIKAZY (ujasnit)

    //vraci vzdy 0
    public synchronized int evaluateIncomingData(String data) {
        // Splits the data on ':' and matches each answer with the oldest elements of requestsEPNP.
        // A unique command takes the current answer. A duplicate reuses its stored answer and
        // decrements i once, so the current answer is tried again with the next element. Always
        // returns 0.
        ElementEPNP elementEPNP;
        if (requestsEPNP.isEmpty()){
            VisXPort.PrintERROR("ve fronte elementEPNP nejsou zadne nezpracovane zadosti.Zahazuji prichozi zpravu:"+data);
            return 0;
        }

        // Checked after the empty-queue check, so an empty string leaves every element queued.
        if (data.isEmpty()) return 0; //chyba spojení

        //pole prijatych packetu
        String[] poleEPNP = data.split(":");

        for (int i=0;i<poleEPNP.length;i++) {
            if (poleEPNP[i].length()==0) continue;
            // Answers containing "*6E" are skipped and don't consume an element.
            if (poleEPNP[i].indexOf("*6E")>-1) {
                //EPNP odpoved na zakazani odpovedi EPNP (ACK) se preskakuje
                continue;
            }

            //**************go through all frame in one data request***************
            boolean bFinishAll=false;
            boolean bAllowDecr=true;

            // Each iteration removes an element for good, whether or not it matches.
            while ((elementEPNP=requestsEPNP.poll())!=null)
            {

                //***********prevzit data z nejblizsi zadosti
                int cmix = epnpCmdCntrRx++;
                // Rx advances in step with the Tx indices used in CreateFrame, so fndv tells
                // whether this element carried its own command.
                Integer fndv = mapOutEpnpCmds.get(cmix);
                //prijmuté EPNP OUT musí mít index
                assert (fndv!=null);
                //default = prepracovat
                boolean isSrcElem=false;
                String rspstr;
                if (fndv==cmix || fndv==null) {
                    //zabezpeky
                    if (bFinishAll) {
                        //dokončit tuhle zadost
                        rspstr = "???";
                        assert false;
                    } else {
                        //prijmout
                        rspstr = poleEPNP[i];
                        recvedEpnpCmds.put(cmix,rspstr);
                        isSrcElem=true;
                    }
                } else {
                    //najdi prvek origin. prijmu
                    rspstr = recvedEpnpCmds.get(fndv);
                    // bAllowDecr limits the retry to once per answer, so the loop can't step back
                    // forever.
                    if (bAllowDecr) {
                        bAllowDecr = false;
                        i--; //toto EPNP ještě nevyuzilo  původní zadost
                    }
                }
                //**************vyhod nejblizsi zadost****done at run of the loop
                //kontrola zda souhlasi zadost a odpoved
                //insetr address
                String reqstr;
                // An answer starting with '@' is compared with the PLC part plus the query; any
                // other answer only with '*' and the query.
                if (rspstr.charAt(0)=='@') {
                    //PLC
                    reqstr = elementEPNP.GetEPNP(ElementEPNP.EPNPPART.epnpPLC)+'*'+elementEPNP.GetEPNP(ElementEPNP.EPNPPART.epnpDotaz);
                } else {
                    //NReq
                    reqstr = '*'+elementEPNP.GetEPNP(ElementEPNP.EPNPPART.epnpDotaz);
                }
                System.out.println("ElementEPNP:"+reqstr);
                String cmps;
                int iexcl = rspstr.indexOf('!');
                // When the answer has '!' at position k, the template is the request up to k, then
                // '!', then the rest of the request. Under FW 4.0 only two characters follow. For
                // example, request "*123456" and answer "*12!4501" give "*12!45".
                if (iexcl!=-1 && reqstr.length()>=(iexcl+3)) {
                    if(!ElementEPNP.IsFw400)
                        cmps = reqstr.substring(0,iexcl)+'!'+reqstr.substring(iexcl+1);
                    else
                        cmps = reqstr.substring(0,iexcl)+'!'+reqstr.substring(iexcl+1,iexcl+3);
                } else {
                    cmps = reqstr;
                }

                // The answer only has to start with the template.
                if (rspstr.startsWith(cmps)) {
                    System.out.println("OK:Nalezena odpověď:"+rspstr);
                    // The last element put into the frame has been answered. The timeout watch
                    // stops and every remaining element is drained in this pass.
                    if (!bFinishAll && elementEPNP==lastEpnpWriteItem) {
                        System.out.println("TIMEOUT mazu, prisel posledne odeslany");
                        lastEpnpWriteTime=0;
                        //...... dokončit tuhle zadost
                        bFinishAll = true;
                        bAllowDecr = false; //v této zadosti nepoužít "nepoužitou odpoved"
                    }

                    // A matched answer without '!' is valid; one with '!' marks the element
                    // invalid, passing the answer text.
                    if (iexcl==-1)
                        elementEPNP.setValid(rspstr);
                    else
                    {
                        elementEPNP.setUnvalid(rspstr,false,true);
                    }

                    // Normally one matched element consumes one answer.
                    if (!bFinishAll)
                        break;

                }
                //Neshoduje se
                else {
                    VisXPort.PrintERROR(String.format("NENALEZENA odpovídající odpověď: %s : %s",rspstr,reqstr));
                    // On a mismatch the element is marked invalid. A mismatched duplicate ends the
                    // pass for this answer, while a mismatched source element lets the next
                    // element try the same answer.
                    elementEPNP.setUnvalid(null,false,true);

                    if (!isSrcElem && !bFinishAll) break;
                }
            }
            //*************************END OF THE PACKET TRAVERSING*******************************

        } // for
        return 0;
    }
    //PROVEDE KONTROLNI SOUCET
    public synchronized int checksum(String data){
        // Sum of the character codes modulo 256, masked at each step. For example, "AB" gives 131.
        short sum=0;
        for (int i=0;i<data.length();i++){
            sum+=data.charAt(i);

            sum=(short)(sum&255);
        }

        return sum;
    }
    //DEKODUJE PRIJATA DATA NA CISLO
    public synchronized double parseDataType(String data, String datatype){
        // The checks run in this order: exact "temperature", then a type containing "word",
        // "byte", "long" or "float". An unmatched type returns 0.
        double x=0;
        //check the type of the data and decode it
        if (datatype.compareTo("temperature")==0) x=parseTemperature(data);
        else if (datatype.indexOf("word")>-1) x=parseWord(data,datatype);
        else if (datatype.indexOf("byte")>-1) x=parseByte(data,datatype);
        else if (datatype.indexOf("long")>-1) x=parseLong(data,datatype);
        else if (datatype.indexOf("float")>-1) x=parseFloat(data);
        return x;
    }
    public synchronized double parseTemperature(String data){
        double z=0;
        if (data.length()==4){
            // Four hex digits minus 2732, divided by 10. For example, "0B2C" = 2860 gives 12.8.
            int x=Integer.parseInt(data,16);
            z=(x-2732)/10.0;// musi to byt double, intem by se udelalo celociselne deleni
        }
        else System.out.println(VisXPort.printTime()+" Typ teplota by mel mit delku 4, prijata data maji delku:"+data.length());
        return z;
    }
    public synchronized double parseWord(String data, String datatype){
        double x;
        if (data.length()==4){
            //if datatype is unsigned there is no need to check is the number is signed
            if (datatype.indexOf("unsigned")>-1) x=Integer.parseInt(data,16);
            else {
                // A first hex digit above 7 makes the value negative. For example, "FFFE" gives
                // 65534 - 65536 = -2.
                x=Integer.parseInt(data,16);
                if (Integer.parseInt(data.substring(0,1),16)>7) x-=65536;
            }
            //if datatype is .xxx then we need to cast it to float
            if (datatype.indexOf(".")>-1) {
                // The digits after '.' are parsed as hex and give the number of decimal places.
                // For example, "word.2" divides by 100.
                int rad = Integer.parseInt(datatype.substring(datatype.indexOf(".")+1),16);
                //posun desetinne carky o rad mist
                x=x/Math.pow(10,rad);
            }
        }
        else {
            x=0;
            System.out.println(VisXPort.printTime()+" Typ word by mel mit delku 4, prijata data maji delku:"+data.length());
        }
        return x;
    }
    public synchronized double parseByte(String data, String datatype){
        double x;
        if (data.length()==2){
            //if datatype is unsigned there is no need to check is the number is signed
            if (datatype.indexOf("unsigned")>-1) x=Integer.parseInt(data,16);
            else {
                x=Integer.parseInt(data,16);
                // For example, "F0" gives 240 - 256 = -16.
                if (Integer.parseInt(data.substring(0,1),16)>7) x-=256;
            }
            //if datatype is .xxx then we need to cast it to float
            if (datatype.indexOf(".")>-1) {
                int rad = Integer.parseInt(datatype.substring(datatype.indexOf(".")+1),16);
                //posun desetinne carky o rad mist
                x=x/Math.pow(10,rad);
            }
        }
        else {
            x=0;
            System.out.println(VisXPort.printTime()+" Typ byte by mel mit delku 2, prijata data maji delku:"+data.length());
        }
        return x;
    }
    public synchronized double parseLong(String data, String datatype){
        double x;
        if (data.length()==8){
            //if datatype is unsigned there is no need to check is the number is signed
            if (datatype.indexOf("unsigned")>-1) x=Long.parseLong(data,16);
            else {
                // Parsed as a long so values above 0x7FFFFFFF fit. "FFFFFFFF" gives -1.
                x=Long.parseLong(data,16);
                if (Integer.parseInt(data.substring(0,1),16)>7) x-=4294967296l;
            }
            //if datatype is .xxx then we need to cast it to float
            if (datatype.indexOf(".")>-1) {
                int rad = Integer.parseInt(datatype.substring(datatype.indexOf(".")+1),16);
                //posun desetinne carky o rad mist
                x=x/Math.pow(10,rad);
            }
        }
        else {
            x=0;
            System.out.println(VisXPort.printTime()+" Typ long by mel mit delku 8, prijata data maji delku:"+data.length());
        }
        System.out.println("Check:"+(long)x+" :"+datatype);
        return x;
    }
    public synchronized double parseFloat(String data){
        double x;
        // The 8 hex digits are read as IEEE float bits, parsed through long so the high bit
        // survives. For example, "3F800000" gives 1.0.
        if (data.length()==8) x=Float.intBitsToFloat((int)Long.parseLong(data,16));
        else {
            x=0;
            System.out.println(VisXPort.printTime()+" Typ float by mel mit delku 8, prijata data maji delku:"+data.length());
        }
        return x;
    }
    //EVALUATE LIMITED AMOUNT OF ERRORS.
    public synchronized int evaluateErrorType(String data, Request req){
        // Sets the error state when the object's class name contains one of the listed names.
        // Always returns 0.
        data="*"+data.substring(1,data.length());
        Object obj=req.obj;
        String classname = obj.getClass().getName();
        if (classname.indexOf("MySlider")>-1) {
            MyBase base= (MyBase)obj;
            base.setErrorState(true);
        }
        if (classname.indexOf("MyProgressBar")>-1) {
            MyBase base= (MyBase)obj;
            base.setErrorState(true);
        }
        if (classname.indexOf("MyMonitor")>-1) {
            MyBase base= (MyBase)obj;
            base.setErrorState(true);
        }
        if (classname.indexOf("MyLabelMulty")>-1) {
            MyBase base= (MyBase)obj;
            base.setErrorState(true);
        }
        if (classname.indexOf("MyButton")>-1) {
            MyBase base= (MyBase)obj;
            base.setErrorState(true);
            return 0;
        }
        return 0;
    }
    //POCITA VYSKYTY searchFor V base
    public int count(String base, String searchFor) {
        // Counts non-overlapping matches. For example, "aaaa" with "aa" gives 2, and an empty
        // searchFor gives 0.
        int result = 0;
        int len = searchFor.length();
        if(len > 0) {
            int start = base.indexOf(searchFor);
            while(start != -1) {
                result++;
                start = base.indexOf(searchFor, start+len);
            }
        }
        return result;
    }
    private void ClearAllQueue(boolean bUpdateStates)
    {
        // With bUpdateStates true, each queued DataMem goes to its parent's ProcessData and each
        // sent element is marked invalid using the socket's errorSUM flag. With false, the
        // channels are only freed. The maps are left alone and cleared when the next refresh frame
        // starts.
        System.out.println(".........RESET vsech pozadavku.........");
        DataMem dataMem;
        while ((dataMem=requestsHI.poll())!=null) {
            if (bUpdateStates) {
                dataMem.getParentBase().ProcessData(dataMem);
            } else {
                //initialize!!!!!
                dataMem.channelInProcess=false;
            }
        }
        while ((dataMem=requestsLOW.poll())!=null) {
            if (bUpdateStates) {
                dataMem.getParentBase().ProcessData(dataMem);
            } else {
                //initialize!!!!!
                dataMem.channelInProcess=false;
            }
        }
        ElementEPNP elementEPNP;
        int i=0;
        if (bUpdateStates) {
            System.out.println("Nastavit UnValid");
        }
        while ((elementEPNP=requestsEPNP.poll())!=null) {
            if (bUpdateStates) {
                System.out.println(String.format("I:%d",i++));
                elementEPNP.setUnvalid(null, visXPort.getSock().errorSUM, true);
            }
        }
        System.out.println(".......................................");
        frameInProgress = 0;
        // Setting 1 instead of 0 takes both queues out of the pending state, so the next connected
        // tick refreshes at once.
        lastRequestHI=lastRequestLOW=1;
        lastEpnpWriteTime = 0;
        lastEpnpWriteCount = 0;
        lastEpnpWriteItem = null;
    }
    public void ForceNextTimeUpdateData() {
        // The flag is read and cleared by the next timer tick.
        if (bInited) {
            VisXPort.PrintTM("VYNUCENE CTENI:---------------------------------------------------------");
            bVynutitCteni = true;
        }
    }
}
