package Abacus;

public class ManageInfo
    {
    public ManageInfo()
        {
        }
  }
