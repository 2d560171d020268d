/*
 * Keeps one process-wide holder, created on the first getInstance call, for the loaded projects
 * and for the project and station chosen by index. An index that is too large keeps the earlier
 * choice. It also builds a cipher configuration and hands text to the connect-string settings
 * object for encryption.
 */
package de.zentedor.dehoust.app.question;

import android.content.Context;

import app.crypto.stream.CipherBuilder;

import de.zentedor.dehoust.app.R;
import de.zentedor.dehoust.app.connect.cstools.CsToolsConnectService;
import de.zentedor.dehoust.app.connect.types.DkvType;

import java.util.ArrayList;
import java.util.List;

public class StationManager {

    private static StationManager instance;

    private List<Project> projects = new ArrayList<>();

    private Project selectedProject = null;
    private Station selectedStation;

    private StationManager() {
    }

    public static final StationManager getInstance() {
        if (instance == null) {
            instance = new StationManager();
        }
        return instance;
    }

    public final String transformWithCipher(Context context, final String text) {
        // Fixes CBC mode, a 256-bit key, zero padding, an IV, Base64 output and no salt. The
        // encryption itself is done by the object that getConnectStringSettings returns.
        CipherBuilder settings = new CipherBuilder()
                .setMode(CipherBuilder.CipherMode.cmCBC)
                .setKeySize(CipherBuilder.KeySize.ks256)
                .setPadding(CipherBuilder.PaddingMode.pmZeros)
                .setUseIv(true)
                .setUseBase64(true)
                .setUseSalt(false);
        return CsToolsConnectService.getConnectStringSettings().encrypt(context, settings, text);
    }

    public Station getSelectedStation() {
        Station station = selectedStation;
        return station;
    }

    public Project getSelectedProject() {
        Project project = selectedProject;
        return project;
    }

    public int getKindIcon(DkvType kind) {
        // The three Trennstation kinds share one drawable, and 0 means no icon. A null kind throws
        // NullPointerException at the switch.
        switch (kind) {
            case DCDKVTrennstation:
            case DCDKVTrennstationBehaelterleerung:
            case DCDKVTrennstationRegenwassertank:
                return R.drawable.trennstation_xl;
            case DCDKVGraywaterSystem:
                return R.drawable.grauwasser_xl;
            case DCDKVRainManagerCClass:
                return R.drawable.regenmanagercclass_xl;
            default:
                return 0;
        }
    }

    public List<Project> getProjects() {
        return projects;
    }

    public final void selectStation(int index) {
        // Needs a selected project. Only the upper bound is checked, and an index that is too
        // large keeps the earlier station.
        if (selectedProject != null && selectedProject.getStations().size() > index) {
            selectedStation = selectedProject.getStations().get(index);
        }
    }

    public final void selectProject(int index) {
        // selectedStation is left as it is, so it can still refer to a station of the previously
        // selected project.
        if (index < projects.size()) {
            selectedProject = projects.get(index);
        }
    }

    public final void setProjects(List<Project> projects) {
        // A null list is ignored. Otherwise the given list itself is stored.
        if (projects != null) {
            this.projects = projects;
        }
    }
}
