/*
 * Lists the names of a shop's sub-shops, loaded once per view by the shop's id. The shop travels
 * in the arguments as JSON and is parsed back in onCreateView, and that parsed shop is handed on
 * with the tapped project to the property screen. Only projects of type PROPERTY react to a tap;
 * tapping any other kind does nothing.
 */
package w9;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import se.bratato.api.ApiWrapper;
import se.bratato.api.error.ErrorHandler;
import se.bratato.api.models.response.GetSubShopSerp;
import se.bratato.api.models.response.SimpleShop;
import se.bratato.api.models.response.SimpleSubShop;
import se.bratato.json.JsonMapper;
import se.bratato.shop.PropertyShopDetailActivity;

/**
 * The shop's projects tab: its sub-shops by name. A property project opens its own screen.
 */
public class ShopProjects extends Fragment {

    private Disposable request;

    public static ShopProjects newInstance(SimpleShop shop) {
        Bundle args = new Bundle();
        args.putString("shop", JsonMapper.toJson(shop, SimpleShop.class));
        ShopProjects fragment = new ShopProjects();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final SimpleShop shop = JsonMapper.fromJson(requireArguments().getString("shop"), SimpleShop.class);
        final ListView listView = new ListView(requireContext());
        request = ApiWrapper.getSubShopByShopId(shop.getId()).subscribe(new Consumer<GetSubShopSerp>() {
            @Override
            public void accept(GetSubShopSerp response) {
                final List<SimpleSubShop> projects = response.getSerp().getResults();
                List<String> names = new ArrayList<>();
                // Names are added in the same order as projects, so a list position indexes the
                // projects list directly when tapped.
                for (SimpleSubShop project : projects) {
                    names.add(project.getName());
                }
                listView.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, names));
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        SimpleSubShop project = projects.get(position);
                        if (project.getType() == SimpleSubShop.SubShopType.PROPERTY) {
                            startActivity(PropertyShopDetailActivity.createExtrasIntent(requireContext(),
                                    new ShopContext(shop, project)));
                        }
                    }
                });
            }
        }, new ErrorHandler());
        return listView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposing stops a response that arrives late from setting an adapter on the destroyed
        // list.
        request.dispose();
    }
}
