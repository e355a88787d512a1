package cz.syvonex.avedroid.screens.dataPumps;

import cz.syvonex.avedroid.models.dataPumps.DataPump;
import cz.syvonex.avedroid.services.AveRestApi;

/**
 * Fragment obsahujici zobrazeni neceho, co se tyka Data Pumpy.
 */
public interface IDataPumpFragment {

    /**
     * Pocatecni inicializace fragmentu.
     * @param serverApi Pristup k serveru.
     * @param dataPump Data pumpa, ktera se zobrazuje.
     */
    void onInitialize(AveRestApi serverApi, DataPump dataPump);

    /**
     * Obnova aktualniho vysledku fragmentu.
     */
    void onRefresh();

    /**
     * Nastaveni listeneru na spravce fragmentu.
     * @param listener Listener.
     */
    void setFragmentListener(DataPumpFragmentListener listener);

    /**
     * Dat resource titulku fragmentu.
     * @return Resource titulku.
     */
    int getTitle();
}
