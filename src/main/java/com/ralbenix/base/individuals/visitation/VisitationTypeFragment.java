/*
 * Lists visitation types fetched through VisitationTypeAPI and stores the tapped one as the
 * hosting activity's visOccurrence.visitType, while the None button stores null. Both paths pop
 * this fragment off the back stack. Loading begins in onStart, and requestFinished fills the list
 * and attaches the tap handler once the response comes back.
 */
package com.ralbenix.base.individuals.visitation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.ralbenix.base.API.Visitation.VisitationTypeAPI;
import com.ralbenix.base.BaseFragment;
import com.ralbenix.base.R;
import com.ralbenix.base.individuals.IndividualInfoSuper;
import com.ralbenix.base.individuals.visitation.models.VisitationType;
import com.ralbenix.base.individuals.visitation.models.VisitationTypeAdapter;
import com.ralbenix.surancore.API.RalbenixSession;

public class VisitationTypeFragment extends BaseFragment {
    VisitationTypeAPI typeInfo;
    ListView typeListView;
    Button Button_None;
    VisitationType selectedType;

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A null inflater yields no view.
        if (inflater != null) {
            View vw = inflater.inflate(R.layout.fragment_visitation_types, container, false);

            typeListView = vw.findViewById(R.id.lvVisitationTypes);
            Button_None = vw.findViewById(R.id.bNone);
            Button_None.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // None sets visitType to null, replacing any earlier choice.
                    selectedType = null;
                    ((IndividualInfoSuper) getActivity()).visOccurrence.visitType = selectedType;
                    getFragmentManager().popBackStack();
                }
            });

            return vw;
        }
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The types are fetched anew on every start of the fragment, not only the first.
        getTypes();
    }

    private void getTypes() {
        typeInfo= new VisitationTypeAPI(getSession());
        // This assignment is what makes the API call requestFinished on this fragment.
        typeInfo.sessionResponseHandler = this;
        typeInfo.execute();

    }

    @Override
    public void requestFinished(RalbenixSession.ResponseType respType) {
        super.requestFinished(respType);
        // isAdded guards against a response that lands after the fragment is detached; only an OK
        // response installs the adapter and click handler.
        if (isAdded()) {
            if (respType == RalbenixSession.ResponseType.OK) {
                // The adapter is built directly from typeList on the finished request object,
                // which is why the API instance is kept in a field.
                VisitationTypeAdapter typeAdapter = new VisitationTypeAdapter(getActivity(), R.layout.groups_list_row, typeInfo.typeList);
                typeListView.setAdapter(typeAdapter);

                typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                        // The tapped row's VisitationType from the adapter is written to the
                        // occurrence before the fragment is popped.
                        selectedType = (VisitationType) typeListView.getItemAtPosition(position);
                        ((IndividualInfoSuper) requireActivity()).visOccurrence.visitType = selectedType;
                        getFragmentManager().popBackStack();
                    }
                });
            }

        }
    }

}
