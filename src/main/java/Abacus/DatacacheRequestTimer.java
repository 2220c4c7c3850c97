package Abacus;

import Abacus.Datacache.DataCacheManager;
import Abacus.Log.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class DatacacheRequestTimer
    {
    Timer timer;
    DataCacheManager datacacheManager;

    public DatacacheRequestTimer(DataCacheManager dm)
        {
        this.datacacheManager = dm;
        timer = new Timer();
        timer.scheduleAtFixedRate(new DatacacheRequestTask(this), 0, 1000*60*5);
    }
    public void stop()
    {
        timer.cancel();
    }
    static class DatacacheRequestTask extends TimerTask
    {
        private final DatacacheRequestTimer owner;
        DatacacheRequestTask(DatacacheRequestTimer timer) {
            this.owner = timer;
        }
        public void run()
            {
            Logger.LogInfo("executing cache request");
            try
                {
                if (this.owner.datacacheManager.downloadDataCache("", 0))
                    {
                    owner.datacacheManager.loadCache();
                    }
                }
            catch(Exception e)
                {
                e.printStackTrace();
                }
            }
    }
}
